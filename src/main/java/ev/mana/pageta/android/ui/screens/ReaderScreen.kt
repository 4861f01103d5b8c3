/*
 * Shows one stored article for reading. It loads the article and its highlights from the
 * repository into Compose state and moves an unread article to READING on open. It then renders a
 * header, the paragraphs and any extraction warning in a lazy list. The list's scroll position
 * gives a progress fraction: it is restored once when the article opens, and saved after scrolling
 * pauses. Every user action is launched in the screen's coroutine scope and receives the same
 * state holders, so whatever it writes into them appears on the next recomposition.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.data.PagetaApi
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.ArticleStatus
import ev.mana.pageta.android.domain.HighlightState
import ev.mana.pageta.android.i18n.PagetaStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The screen owns four state holders and hands the same instances to reload, retryExtract,
 * toggleHighlight and the action objects. A spinner shows while article is null and notFound is
 * false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderScreen(
    articleId: String,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // The cast throws if the application object is not a PagetaApp. The container is looked up
    // once per entry into composition.
    val container = remember { (context.applicationContext as PagetaApp).container }
    val repo = container.repo
    val api = container.api
    // Coroutines launched here are cancelled when the screen leaves composition, which can cut
    // short a pending write or reload.
    val scope = rememberCoroutineScope()

    val article = remember { mutableStateOf<ArticleState?>(null) }
    val highlights = remember { mutableStateOf(emptyList<HighlightState>()) }
    val notFound = remember { mutableStateOf(false) }
    // Set only by retryExtract. It disables the retry button and swaps its label while extraction
    // runs.
    val retrying = remember { mutableStateOf(false) }

    // Keyed on articleId, so a new id cancels this block and starts it again. The holders are not
    // reset, so the old article stays visible until reload replaces it.
    LaunchedEffect(articleId) {
        reload(repo, articleId, notFound, article, highlights)
        // Opening an unread article moves it to READING.
        val current = article.value ?: return@LaunchedEffect
        // Only UNREAD is moved on open. An article that is READING, FINISHED or ARCHIVED keeps its
        // status.
        if (current.status != ArticleStatus.UNREAD) return@LaunchedEffect
        // The action reloads after its write, which keeps the displayed status in step with the
        // repository.
        ReaderScreenSetStatusAction(repo, articleId, ArticleStatus.READING, notFound, article, highlights)()
    }

    Scaffold(
        topBar = {
            // The delete calls back once its write has returned, which may be off the main thread;
            // navigation must run on it.
            val back: () -> Unit = { scope.launch(Dispatchers.Main.immediate) { onBack() } }
            ReaderScreenTopBarContent(back, scope, repo, articleId, article, notFound, highlights)()
        },
    ) { padding ->
        val a = article.value
        // notFound is checked first, so it hides even an article that has already loaded.
        when {
            notFound.value -> Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) { Text(PagetaStrings.readerNotFound) }
            a == null -> Box(
                Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
            else -> ReaderBody(
                article = a,
                highlights = highlights.value,
                retrying = retrying.value,
                padding = padding,
                onStatusChange = { status ->
                    scope.launch { ReaderScreenSetStatusAction(repo, articleId, status, notFound, article, highlights)() }
                },
                onProgress = { scope.launch { ReaderScreenProgressAction(repo, articleId, it)() } },
                onRetry = {
                    scope.launch { ReaderScreenRetryAction(repo, articleId, article, retrying, api, notFound, highlights)() }
                },
                onMarkFinished = {
                    scope.launch {
                        ReaderScreenSetStatusAction(repo, articleId, ArticleStatus.FINISHED, notFound, article, highlights)()
                    }
                },
                onHighlight = { paragraph ->
                    scope.launch { toggleHighlight(repo, articleId, paragraph, highlights, notFound, article) }
                },
                onDismissWarning = {
                    scope.launch { dismissWarningAndReload(repo, articleId, notFound, article, highlights) }
                },
            )
        }
    }
}

@Composable
private fun ReaderBody(
    article: ArticleState,
    highlights: List<HighlightState>,
    retrying: Boolean,
    padding: PaddingValues,
    onStatusChange: (ArticleStatus) -> Unit,
    onProgress: (Double) -> Unit,
    onRetry: () -> Unit,
    onMarkFinished: () -> Unit,
    onHighlight: (String) -> Unit,
    onDismissWarning: () -> Unit,
) {
    // A paragraph is marked by exact text match, so two paragraphs with identical text are
    // highlighted together.
    val highlightTexts = remember(highlights) { highlights.map { it.text }.toSet() }
    val paragraphs = remember(article.content) {
        // Lines are trimmed and empty ones dropped. For example, "A\n\n  B \n" gives ["A", "B"].
        article.content.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
    }
    val listState = rememberLazyListState()
    // total counts every list item: header, top spacer, paragraphs and bottom spacer. With 10
    // paragraphs total is 13, and a last visible index of 5 gives 6/13 ≈ 0.46. Keyed on
    // article.id, so a different article gets a fresh derivation.
    val progress by remember(article.id) {
        derivedStateOf {
            val info = listState.layoutInfo
            val total = info.totalItemsCount
            // With one item or none, progress is 0.0 and no division happens.
            if (total <= 1) 0.0 else {
                val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: 0
                ((lastVisible + 1).toDouble() / total.toDouble()).coerceIn(0.0, 1.0)
            }
        }
    }
    // Keyed on article.id, so each newly shown article gets its own single restore.
    var restored by remember(article.id) { mutableStateOf(false) }
    // Scroll back to the saved position once; progress near either end is not restored.
    LaunchedEffect(article.id, paragraphs.size) {
        if (restored || paragraphs.isEmpty()) return@LaunchedEffect
        val target = article.readingProgress
        if (target in 0.02..0.98) {
            // Example: saved progress 0.5 with 10 paragraphs gives 0.5 × 12 = 6, so index 6. Index
            // 0 is the header and index 1 the spacer, so the range 0..size+1 ends at the last
            // paragraph.
            val index = (target * (paragraphs.size + 2)).toInt().coerceIn(0, paragraphs.size + 1)
            // A failed scroll is ignored, and the restore is still marked done below, so it is
            // never retried. The item is scrolled to the bottom edge, as progress counts the last
            // visible item.
            runCatching {
                listState.scrollToItem(index)
                val info = listState.layoutInfo
                // The difference is positive when the item's bottom lies below the viewport end.
                // With offset 400, size 300 and viewport end 600, the list scrolls by 100 so the
                // item's bottom meets the edge.
                info.visibleItemsInfo.firstOrNull { it.index == index }
                    ?.let { listState.scrollBy((it.offset + it.size - info.viewportEndOffset).toFloat()) }
            }
        }
        restored = true
    }
    // A FINISHED article saves no progress. Because status is a key, changing status restarts or
    // stops the collector.
    LaunchedEffect(listState, article.id, article.status) {
        if (article.status == ArticleStatus.FINISHED) return@LaunchedEffect
        // debounce(900) emits only after the value has held still for 900 ms. distinctUntilChanged
        // then drops a repeat of the last emitted fraction.
        snapshotFlow { progress }
            .debounce(900)
            .distinctUntilChanged()
            .collect {
                // Until the restore has finished, the 0.0 seen before scrolling would overwrite
                // the saved position, so nothing is saved.
                if (restored) onProgress(it)
            }
    }

    LazyColumn(
        state = listState,
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 18.dp),
    ) {
        // Index 0 holds the title, the meta line, an optional warning and the status buttons.
        item {
            Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 16.dp)) {
                Text(article.title, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(8.dp))
                Text(
                    metaLine(article),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                article.warning?.let { warning ->
                    Spacer(Modifier.height(12.dp))
                    WarningBanner(text = warning, onClick = onDismissWarning)
                }
                // The buttons show for every status except FINISHED, so an ARCHIVED article shows
                // them too.
                if (article.status != ArticleStatus.FINISHED) {
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        OutlinedButton(modifier = Modifier.weight(1f), onClick = { onStatusChange(ArticleStatus.READING) }) {
                            Text(PagetaStrings.statusReading)
                        }
                        Button(modifier = Modifier.weight(1f), onClick = onMarkFinished) {
                            Text(PagetaStrings.contextmenuMarkRead)
                        }
                    }
                }
            }
        }
        // A content string made only of whitespace takes this branch, which matches the empty
        // paragraph list built above.
        if (article.content.isBlank()) {
            item {
                Column(modifier = Modifier.fillMaxWidth().padding(vertical = 22.dp)) {
                    Text(PagetaStrings.detailNoContent)
                    Spacer(Modifier.height(14.dp))
                    Button(onClick = onRetry, enabled = !retrying) {
                        Text(if (retrying) PagetaStrings.stateLoading else PagetaStrings.detailReprocess)
                    }
                }
            }
        } else {
            // This spacer takes index 1, so the first paragraph sits at index 2, the offset that
            // the progress and restore arithmetic assume.
            item { Spacer(Modifier.height(8.dp)) }
            items(paragraphs) { para ->
                Paragraph(text = para, highlighted = para in highlightTexts, onLongPress = { onHighlight(para) })
            }
        }
        // The bottom spacer is always the last item and is counted in progress's total.
        item { Spacer(Modifier.height(48.dp)) }
    }
}

@Composable
private fun Paragraph(text: String, highlighted: Boolean, onLongPress: () -> Unit) {
    // The background is applied before the padding, so a highlight's padding lies inside its
    // coloured area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (highlighted) Color(0xFFFAD972) else Color.Transparent,
                RoundedCornerShape(4.dp),
            )
            .pointerInput(text, highlighted) { detectTapGestures(onLongPress = { onLongPress() }) }
            .padding(
                vertical = if (highlighted) 4.dp else 0.dp,
                horizontal = if (highlighted) 6.dp else 0.dp,
            ),
    ) {
        Text(
            text = text,
            color = if (highlighted) Color(0xFF2F2723) else MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@Composable
private fun WarningBanner(text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = warningLabel(text),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        TextButton(onClick = onClick) { Text(PagetaStrings.readerWarningDismiss) }
    }
}

/**
 * Only the code "probable_consent_wall" is mapped to a localized message. Any other warning is
 * shown as received.
 */
private fun warningLabel(raw: String): String = when (raw) {
    "probable_consent_wall" -> PagetaStrings.readerWarningConsentWall
    else -> raw
}

/**
 * Blank site and author values are skipped. For example, site "X", no author and 5 minutes give "X
 * · " followed by the minutes text. With none of the three present, the line is empty.
 */
private fun metaLine(article: ArticleState): String = buildList {
    article.siteName?.takeIf { it.isNotBlank() }?.let { add(it) }
    article.author?.takeIf { it.isNotBlank() }?.let { add(it) }
    article.readingTimeMinutes?.let { add(PagetaStrings.metaMinutesLong(it)) }
}.joinToString(" · ")

/**
 * Loads the article and its highlights into the reader's state. notFound is never cleared, and any
 * previously loaded article and highlights stay in place.
 */
suspend fun reload(
    repo: PagetaRepository,
    articleId: String,
    notFound: MutableState<Boolean>,
    article: MutableState<ArticleState?>,
    highlights: MutableState<List<HighlightState>>,
) {
    // A null result sets notFound and leaves the article and highlights untouched.
    val a = repo.getArticle(articleId)
    if (a == null) {
        notFound.value = true
        return
    }
    article.value = a
    // Highlights are fetched only after the article is found, so a missing article never loads
    // them.
    highlights.value = repo.listHighlights(articleId)
}

/**
 * Requests a new extraction of the article's originalUrl. If it produces something usable, the
 * article is enriched and the state reloaded. It returns at once, without touching retrying, when
 * no article is loaded.
 */
suspend fun retryExtract(
    repo: PagetaRepository,
    articleId: String,
    article: MutableState<ArticleState?>,
    retrying: MutableState<Boolean>,
    api: PagetaApi,
    notFound: MutableState<Boolean>,
    highlights: MutableState<List<HighlightState>>,
) {
    val current = article.value ?: return
    retrying.value = true
    // A failed request becomes null, so the article and highlights stay as they were.
    runCatching { api.extractPreview(current.originalUrl) }
        .getOrNull()
        ?.takeIf { it.content.isNotBlank() || it.warning != null }
        ?.let { preview ->
            repo.enrichArticle(articleId, preview)
            reload(repo, articleId, notFound, article, highlights)
        }
    // Reached after a rejected or failed extraction too, so the retry button comes back in those
    // cases.
    retrying.value = false
}

/** The favourite toggle's icon: filled while the article is a favourite. */
@Composable
internal fun FavoriteIcon(article: ArticleState) {
    if (article.isFavorite) {
        Icon(Icons.Filled.Favorite, contentDescription = PagetaStrings.actionFavoriteRemove)
    } else {
        Icon(Icons.Filled.FavoriteBorder, contentDescription = PagetaStrings.actionFavorite)
    }
}

/**
 * Exactly one icon per status. Because the when has no else branch, adding a status without an
 * icon here fails to compile.
 */
internal fun statusIcon(status: ArticleStatus): ImageVector = when (status) {
    ArticleStatus.UNREAD -> Icons.Filled.RadioButtonUnchecked
    ArticleStatus.READING -> Icons.Filled.AutoStories
    ArticleStatus.FINISHED -> Icons.Filled.CheckCircle
    ArticleStatus.ARCHIVED -> Icons.Filled.Archive
}

/** The status button's cycle: unread, reading, read, back to unread; archived goes back to unread. */
internal fun nextStatusOf(status: ArticleStatus): ArticleStatus = when (status) {
    ArticleStatus.UNREAD -> ArticleStatus.READING
    ArticleStatus.READING -> ArticleStatus.FINISHED
    ArticleStatus.FINISHED, ArticleStatus.ARCHIVED -> ArticleStatus.UNREAD
}
