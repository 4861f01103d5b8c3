/*
 * Serializable payload that identifies a deleted highlight by its ID alone.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class HighlightDeletedPayload(
    val highlightId: String,
)
