/*
 * Serializable record of an article id and a progress value, with no range check.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class ArticleProgressUpdatedPayload(
    val articleId: String,
    val newProgress: Double
)
