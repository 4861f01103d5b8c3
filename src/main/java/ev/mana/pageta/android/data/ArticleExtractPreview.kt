/*
 * Holds a serializable preview of extracted article text and its metadata.
 */
package ev.mana.pageta.android.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits any key still decodes, and absent content
 * becomes an empty string.
 */
@Serializable
data class ArticleExtractPreview(
    val title: String? = null,
    val excerpt: String? = null,
    val content: String = "",
    val byline: String? = null,
    val siteName: String? = null,
    val wordCount: Int? = null,
    val readingTimeMinutes: Int? = null,
    val publishedAt: String? = null,
    val warning: String? = null,
)
