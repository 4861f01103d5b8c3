/*
 * Mutable record of one highlight: its text, offsets, nearby context, color and timestamps.
 */
package ev.mana.pageta.android.domain

/**
 * Every field has a default, so an instance can be built empty and filled in later.
 */
data class HighlightState(
    var id: String = "",
    var userId: String = "",
    var articleId: String = "",
    var text: String = "",
    var note: String? = null,
    var color: HighlightColor = HighlightColor.YELLOW,
    var startOffset: Int = 0,
    var endOffset: Int = 0,
    var contextBefore: String? = null,
    var contextAfter: String? = null,
    var createdAt: String = "",
    var deletedAt: String? = null,
)
