/*
 * Draws the reader's top-bar buttons for the loaded article: status cycle, archive, favorite
 * toggle and delete. Each click launches a coroutine in the given scope. Status, archive and
 * favorite writes go through the repository and then reload into the shared article, notFound and
 * highlights holders. Delete removes the article and then calls onBack. While the article holder
 * is null, no buttons are drawn.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.ArticleStatus
import ev.mana.pageta.android.domain.HighlightState
import ev.mana.pageta.android.i18n.PagetaStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ReaderScreenTopBarActions(
    private val scope: CoroutineScope,
    private val repo: PagetaRepository,
    private val articleId: String,
    private val onBack: () -> Unit,
    private val article: MutableState<ArticleState?>,
    private val notFound: MutableState<Boolean>,
    private val highlights: MutableState<List<HighlightState>>,
) {

    @Composable
    operator fun invoke(topAppBar: RowScope) {
        // Read once per composition. The click handlers below capture this snapshot, so a click
        // acts on the status and favorite flag that were shown when the buttons were drawn.
        val current = article.value
        if (current != null) {
            // Status cycle and archive; both write through the set-status action, which reloads.
            IconButton(onClick = {
                scope.launch {
                    // Each click builds a fresh action object from the shown status. nextStatusOf
                    // picks the target, and the action then writes that status and reloads.
                    ReaderScreenSetStatusAction(repo, articleId, nextStatusOf(current.status), notFound, article, highlights)()
                }
            }) {
                // The description carries both status and progress, so the spoken label changes
                // when either of them changes.
                Icon(statusIcon(current.status), contentDescription = PagetaStrings.readerStatusChip(current.status, current.readingProgress))
            }
            IconButton(onClick = {
                scope.launch { ReaderScreenSetStatusAction(repo, articleId, ArticleStatus.ARCHIVED, notFound, article, highlights)() }
            }) {
                Icon(Icons.Filled.Archive, contentDescription = PagetaStrings.actionArchive)
            }
            // current is a remember key, so this lambda is rebuilt each time the article value
            // changes. Without that key it would keep flipping an old flag. For example, if the
            // shown isFavorite is true, a click writes false, and the reload then brings in the
            // new value.
            val onToggleFavorite: () -> Unit = remember(scope, repo, articleId, current) {
                {
                    scope.launch {
                        repo.updateArticle(id = articleId, isFavorite = !current.isFavorite)
                        // The reload is what updates article.value. Only after that does the icon
                        // below recompose with the new favorite state.
                        reload(repo, articleId, notFound, article, highlights)
                    }
                }
            }
            IconButton(onClick = onToggleFavorite) {
                FavoriteIcon(current)
            }
            // Deletes the article, then leaves the reader.
            val onDelete: () -> Unit = remember(scope, repo, articleId, onBack) {
                {
                    scope.launch {
                        // If deleteArticle throws, the coroutine ends here and onBack is not
                        // called, so the reader stays open.
                        repo.deleteArticle(articleId)
                        onBack()
                    }
                }
            }
            IconButton(
                onClick = onDelete,
                content = { Icon(Icons.Filled.Delete, contentDescription = "Delete") },
            )
        }
    }
}
