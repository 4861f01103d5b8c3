package ev.mana.pageta.android.ui.screens

import ev.mana.pageta.android.data.PagetaRepository

/**
 * Writes the given progress for the article as it is, with no range check here.
 */
internal class ReaderScreenProgressAction(
    private val repo: PagetaRepository,
    private val articleId: String,
    private val progress: Double,
) {

    suspend operator fun invoke() {
        // We persist progress but don't bump status
        // here, and nothing is reloaded.
        repo.updateArticle(id = articleId, readingProgress = progress)
    }
}
