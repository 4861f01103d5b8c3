/*
 * Packs the repository, article id, API and three screen state holders into one object, so a
 * caller can start a retry with a single suspend call to retryExtract.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.data.PagetaApi
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.HighlightState

internal class ReaderScreenRetryAction(
    private val repo: PagetaRepository,
    private val articleId: String,
    private val article: MutableState<ArticleState?>,
    private val retrying: MutableState<Boolean>,
    private val api: PagetaApi,
    private val notFound: MutableState<Boolean>,
    private val highlights: MutableState<List<HighlightState>>,
) {

    suspend operator fun invoke() {
        // The arguments are passed in retryExtract's own order, which differs from the constructor
        // order, so both must be kept in step if either signature changes.
        retryExtract(repo, articleId, article, retrying, api, notFound, highlights)
    }
}
