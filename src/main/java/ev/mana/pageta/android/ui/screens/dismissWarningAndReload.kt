/*
 * Dismisses an article's warning through the repository, then refreshes the caller's notFound,
 * article and highlights states by passing them on to reload.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.HighlightState

// Dismiss the article's warning, then reload the screen state.
suspend fun dismissWarningAndReload(
    repo: PagetaRepository,
    articleId: String,
    notFound: MutableState<Boolean>,
    article: MutableState<ArticleState?>,
    highlights: MutableState<List<HighlightState>>,
) {
    repo.dismissWarning(articleId)
    // Starts only after dismissWarning returns, because the suspend calls here run one after the
    // other.
    reload(repo, articleId, notFound, article, highlights)
}
