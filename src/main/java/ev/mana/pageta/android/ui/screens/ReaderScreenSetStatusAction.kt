/*
 * Sets one article's status through the repository and then reloads the screen state. Because the
 * reload follows the write in the same coroutine, the article, highlights and not-found flag that
 * the screen shows are refreshed right after each status change.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.ArticleStatus
import ev.mana.pageta.android.domain.HighlightState

internal class ReaderScreenSetStatusAction(
    private val repo: PagetaRepository,
    private val articleId: String,
    private val status: ArticleStatus,
    private val notFound: MutableState<Boolean>,
    private val article: MutableState<ArticleState?>,
    private val highlights: MutableState<List<HighlightState>>,
) {

    suspend operator fun invoke() {
        // Mark FINISHED also bumps progress to
        // 1.0. For any status other than FINISHED, progress is passed as null.
        repo.updateArticle(id = articleId, status = status, readingProgress = if (status == ArticleStatus.FINISHED) 1.0 else null)
        // Runs only after updateArticle has returned. For example, choosing FINISHED writes status
        // FINISHED and progress 1.0 first, and then this reload reads that new state back.
        reload(repo, articleId, notFound, article, highlights)
    }
}
