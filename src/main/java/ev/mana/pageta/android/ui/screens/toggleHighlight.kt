package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.HighlightColor
import ev.mana.pageta.android.domain.HighlightState

// If the paragraph already has a highlight, delete it; otherwise add a yellow one.
// Then reload the screen state.
suspend fun toggleHighlight(
    repo: PagetaRepository,
    articleId: String,
    paragraph: String,
    highlights: MutableState<List<HighlightState>>,
    notFound: MutableState<Boolean>,
    article: MutableState<ArticleState?>,
) {
    // Matching is by exact paragraph text; if several highlights share it, each toggle deletes
    // only the first.
    val existing = highlights.value.firstOrNull { it.text == paragraph }
    if (existing != null) repo.deleteHighlight(existing.id)
    else repo.addHighlight(articleId, paragraph, HighlightColor.YELLOW)
    // Reloading refreshes highlights, so the next toggle sees this change.
    reload(repo, articleId, notFound, article, highlights)
}
