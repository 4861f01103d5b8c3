/*
 * Pairs a highlight's state with the state of its article.
 */
package ev.mana.pageta.android.data

import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.HighlightState

data class HighlightWithArticle(
    val highlight: HighlightState,
    val article: ArticleState,
)
