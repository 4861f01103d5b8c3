/*
 * Serializable data for a newly created article highlight: its text, colour, optional note,
 * offsets and nearby context.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

/**
 * Offsets absent from decoded input become zero.
 */
@Serializable
data class HighlightCreatedPayload(
    val highlightId: String,
    val articleId: String,
    val text: String,
    val note: String? = null,
    val color: HighlightColor,
    val startOffset: Int = 0,
    val endOffset: Int = 0,
    val contextBefore: String? = null,
    val contextAfter: String? = null,
)
