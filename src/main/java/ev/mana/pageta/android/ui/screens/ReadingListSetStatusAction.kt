/*
 * Turns a status choice for one article into a background update: the new status is written
 * through the repository, and the shared article list is then reloaded.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.ArticleStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReadingListSetStatusAction(private val scope: CoroutineScope, private val repo: PagetaRepository, private val article: ArticleState, private val articles: MutableState<List<ArticleState>>) : (ArticleStatus) -> Unit {
    override operator fun invoke(status: ArticleStatus) {
        scope.launch {
            repo.updateArticle(article.id, status = status)
            // This runs after updateArticle returns, in the same coroutine, so the list is not
            // refetched before the write is issued.
            reload(repo, articles)
        }
    }
}
