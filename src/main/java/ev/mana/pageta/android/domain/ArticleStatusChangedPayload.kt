/*
 * Serializable data record that pairs an article id with the new status it carries.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class ArticleStatusChangedPayload(
    val articleId: String,
    val newStatus: ArticleStatus,
)
