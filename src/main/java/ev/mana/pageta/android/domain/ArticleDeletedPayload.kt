package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

/**
 * Payload carrying the id of a deleted Article.
 */
@Serializable
data class ArticleDeletedPayload(
    val articleId: String,
)
