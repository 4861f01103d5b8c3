package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.ArticleStatus
import kotlinx.coroutines.CoroutineScope

/** Which way a row was swiped. */
enum class ArticleSwipeDirection { StartToEnd, EndToStart }

/**
 * Swipe handler of a list row: start to end marks the article read, end to start archives it.
 * Swiping to the status the article already has takes it back to unread.
 */
internal class ArticleSwipeAction(
    private val coroutineScope: CoroutineScope,
    private val repository: PagetaRepository,
    private val item: ArticleState,
    private val articles: MutableState<List<ArticleState>>,
) : (ArticleSwipeDirection) -> Boolean {
    override operator fun invoke(direction: ArticleSwipeDirection): Boolean {
        val target = when (direction) {
            ArticleSwipeDirection.StartToEnd -> ArticleStatus.FINISHED
            ArticleSwipeDirection.EndToStart -> ArticleStatus.ARCHIVED
        }
        ReadingListSetStatusAction(coroutineScope, repository, item, articles)
            .invoke(if (item.status == target) ArticleStatus.UNREAD else target)
        // false lets the row spring back; the reload then shows its new status.
        return false
    }
}
