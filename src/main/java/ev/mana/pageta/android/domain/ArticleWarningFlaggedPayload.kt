/*
 * Serializable record pairing an article ID with a warning text.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class ArticleWarningFlaggedPayload(
    val articleId: String,
    val warning: String,
)
