/*
 * Adapts an open-article callback that takes an id into a no-argument handler bound to one
 * article.
 */
package ev.mana.pageta.android.ui.screens

import ev.mana.pageta.android.domain.ArticleState

internal class ReadingListOpenArticleAction(private val onOpenArticle: (String) -> Unit, private val article: ArticleState) : () -> Unit {
    override operator fun invoke() {
        onOpenArticle(article.id)
    }
}
