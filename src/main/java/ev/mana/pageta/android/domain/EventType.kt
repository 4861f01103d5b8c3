/*
 * Groups fixed event type names as compile-time string constants, with the article events first
 * and then the highlight events.
 */
package ev.mana.pageta.android.domain

/** String-Konstanten für die Event-Typen. */
object EventType {
    /**
     * Each value is the PascalCase form of its constant's name; const values are inlined into
     * callers at compile time, so changing one requires rebuilding those callers.
     */
    const val ARTICLE_SAVED: String = "ArticleSaved"
    const val ARTICLE_STATUS_CHANGED: String = "ArticleStatusChanged"
    const val ARTICLE_FAVORITE_TOGGLED: String = "ArticleFavoriteToggled"
    const val ARTICLE_NOTE_UPDATED: String = "ArticleNoteUpdated"
    const val ARTICLE_TAGS_SET: String = "ArticleTagsSet"
    const val ARTICLE_PROGRESS_UPDATED: String = "ArticleProgressUpdated"
    const val ARTICLE_ENRICHED: String = "ArticleEnriched"
    const val ARTICLE_WARNING_FLAGGED: String = "ArticleWarningFlagged"
    const val ARTICLE_WARNING_CLEARED: String = "ArticleWarningCleared"
    const val ARTICLE_DELETED: String = "ArticleDeleted"
    const val HIGHLIGHT_CREATED: String = "HighlightCreated"
    const val HIGHLIGHT_COLOR_CHANGED: String = "HighlightColorChanged"
    const val HIGHLIGHT_NOTE_UPDATED: String = "HighlightNoteUpdated"
    const val HIGHLIGHT_DELETED: String = "HighlightDeleted"
}
