/*
 * Holds one saved article as a mutable record; every property has a default, so an instance can be
 * created empty and filled in field by field.
 */
package ev.mana.pageta.android.domain

/**
 * Defaults start an article UNREAD, at 0.0 progress, unfavorited and untagged; timestamps are
 * plain strings.
 */
data class ArticleState(
    var id: String = "",
    var userId: String = "",
    var originalUrl: String = "",
    var urlHash: String = "",
    var title: String = "",
    var excerpt: String? = null,
    var content: String = "",
    var author: String? = null,
    var siteName: String? = null,
    var imageUrl: String? = null,
    var wordCount: Int? = null,
    var readingTimeMinutes: Int? = null,
    var publishedAt: String? = null,
    var status: ArticleStatus = ArticleStatus.UNREAD,
    var readingProgress: Double = 0.0,
    var isFavorite: Boolean = false,
    var userNote: String? = null,
    var tags: List<String> = emptyList(),
    var savedAt: String = "",
    var readAt: String? = null,
    var deletedAt: String? = null,
    var warning: String? = null,
)
