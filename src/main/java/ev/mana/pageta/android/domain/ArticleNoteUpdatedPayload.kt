/*
 * Serializable record of an article id and note; a missing note decodes as null.
 */
package ev.mana.pageta.android.domain

import kotlinx.serialization.Serializable

@Serializable
data class ArticleNoteUpdatedPayload(
    val articleId: String,
    val newNote: String? = null
)
