/*
 * Serializable data record that pairs an article id with a list of tag strings.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class ArticleTagsSetPayload(
    val articleId: String,
    val tags: List<String>,
)
