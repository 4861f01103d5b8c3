/*
 * Serializable payload pairing a highlight id with its new, nullable note.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class HighlightNoteUpdatedPayload(
    val highlightId: String,
    val newNote: String? = null,
)
