/*
 * Holds one saved article, with required identity, URL, hash, title and content fields, plus
 * optional metadata that defaults to null.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a required field is missing; fields with null defaults may be absent from the
 * input.
 */
@Serializable
data class ArticleSavedPayload(
    val articleId: String,
    val originalUrl: String,
    val urlHash: String,
    val title: String,
    val excerpt: String? = null,
    val content: String,
    val author: String? = null,
    val siteName: String? = null,
    val imageUrl: String? = null,
    val wordCount: Int? = null,
    val readingTimeMinutes: Int? = null,
    val publishedAt: String? = null,
    val userNote: String? = null,
)
