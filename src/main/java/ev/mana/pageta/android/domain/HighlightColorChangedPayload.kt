/*
 * Serializable record of a highlight ID and its new color.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class HighlightColorChangedPayload(
    val highlightId: String,
    val newColor: HighlightColor,
)
