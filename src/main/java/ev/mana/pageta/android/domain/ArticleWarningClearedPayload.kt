/*
 * Serializable data record that carries a single field, the id of an article.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class ArticleWarningClearedPayload(
    val articleId: String,
)
