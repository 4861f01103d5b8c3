/*
 * Builds the reader's TopAppBar with an empty title, a back arrow that calls onBack, and an
 * actions row drawn by ReaderScreenTopBarActions. The scope, repository, article id and shared
 * state holders it received are passed straight through to those actions. The back arrow itself
 * changes no state.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.HighlightState
import kotlinx.coroutines.CoroutineScope

internal class ReaderScreenTopBarContent(
    private val onBack: () -> Unit,
    private val scope: CoroutineScope,
    private val repo: PagetaRepository,
    private val articleId: String,
    private val article: MutableState<ArticleState?>,
    private val notFound: MutableState<Boolean>,
    private val highlights: MutableState<List<HighlightState>>,
) {

    /**
     * The opt-in is required because Material3 marks TopAppBar as experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // Top bar: back button plus the article actions.
        TopAppBar(
            title = { Text(text = "") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    // This button only calls onBack. Unlike delete, it writes nothing to the
                    // repository before leaving.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to Library")
                }
            },
            actions = {
                ReaderScreenTopBarActions(scope, repo, articleId, onBack, article, notFound, highlights).invoke(this)
            },
        )
    }
}
