/*
 * Serializable record pairing an article id with its new favorite flag.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class ArticleFavoriteToggledPayload(
    val articleId: String,
    val isFavorite: Boolean
)
