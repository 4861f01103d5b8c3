/*
 * Toggles one article's favorite flag in the background, writing it through the repository and
 * then reloading the shared article list.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReadingListToggleFavoriteAction(private val scope: CoroutineScope, private val repo: PagetaRepository, private val article: ArticleState, private val articles: MutableState<List<ArticleState>>) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            // The new value negates the flag in the article captured when this action was built:
            // true becomes false, and false becomes true.
            repo.updateArticle(article.id, isFavorite = !article.isFavorite)
            reload(repo, articles)
        }
    }
}
