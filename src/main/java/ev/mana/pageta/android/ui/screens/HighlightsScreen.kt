/*
 * Shows every stored highlight as a scrollable list of cards, loading them once from the app's
 * repository. The repository comes from the application container. The loaded list lives in a
 * nullable state whose three cases choose the body: null shows a spinner, an empty list shows a
 * message, and anything else shows one card per highlight. A tap on a card passes that highlight's
 * article id to onOpenArticle.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.data.HighlightWithArticle
import ev.mana.pageta.android.i18n.PagetaStrings

/** Lists all highlights with their snippet, note and source title; tapping one opens its article. */
@Composable
fun HighlightsScreen(onOpenArticle: (String) -> Unit) {
    val ctx = LocalContext.current
    // The cast assumes the application class is PagetaApp, and remember does the lookup once
    // rather than on every recomposition.
    val repo = remember {
        (ctx.applicationContext as PagetaApp).container.repo
    }
    // Null means the load has not finished yet, which is kept distinct from an empty list of
    // highlights.
    var items by remember { mutableStateOf<List<HighlightWithArticle>?>(null) }

    // The Unit key runs this load once when the screen enters composition; recomposition does not
    // reload it, so the list stays as loaded while the screen is shown.
    LaunchedEffect(Unit) { items = repo.listAllHighlights() }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Spacer(Modifier.height(12.dp))
        Text(PagetaStrings.screenHighlightsTitle, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(8.dp))

        // Copying the delegated state into a local val lets the when branches smart-cast it to
        // non-null.
        val data = items
        when {
            data == null -> Box(Modifier.fillMaxSize()) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
            data.isEmpty() -> Text(
                PagetaStrings.markerEmptyBody,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 32.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keys must be unique in a LazyColumn, so two highlights with the same id would
                // throw.
                items(data, key = { it.highlight.id }) { item ->
                    Card(modifier = Modifier.fillMaxWidth().clickable { onOpenArticle(item.article.id) }) {
                        Column(modifier = Modifier.padding(14.dp)) {
                            // The snippet is wrapped in quotation marks and cut to four lines with
                            // an ellipsis.
                            Text("„${item.highlight.text}\"", style = MaterialTheme.typography.bodyLarge,
                                maxLines = 4, overflow = TextOverflow.Ellipsis)
                            val note = item.highlight.note
                            // A null, empty or whitespace-only note skips both the note text and
                            // its spacer.
                            if (!note.isNullOrBlank()) {
                                Spacer(Modifier.height(4.dp))
                                Text(note, style = MaterialTheme.typography.bodySmall)
                            }
                            Spacer(Modifier.height(6.dp))
                            // A blank title falls back to the URL, so a title of "   " shows
                            // originalUrl instead.
                            Text(
                                item.article.title.ifBlank { item.article.originalUrl },
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelMedium,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // Leaves 88dp of scrollable empty space below the last card.
                item { Spacer(Modifier.height(88.dp)) }
            }
        }
    }
}
