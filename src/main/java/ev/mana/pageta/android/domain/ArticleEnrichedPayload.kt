/*
 * Carries one article's text and optional metadata, converted to and from serialized form through
 * kotlinx.serialization.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

/**
 * When decoding, articleId, title and content must be present; any other field that is absent
 * becomes null.
 */
@Serializable
data class ArticleEnrichedPayload(
    val articleId: String,
    val title: String,
    val excerpt: String? = null,
    val content: String,
    val author: String? = null,
    val siteName: String? = null,
    val imageUrl: String? = null,
    val wordCount: Int? = null,
    val readingTimeMinutes: Int? = null,
    val publishedAt: String? = null,
    val warning: String? = null
)
