/*
 * Shows the stored articles as a filtered, searchable list and keeps it in step with the
 * repository. Each path that changes data ends in reload, which replaces the articles state:
 * resuming the screen, a URL shared into the app, and the enrichment pass that runs when the user
 * becomes signed in. The visible list is recomputed on each composition from that state, the
 * chosen Filter and, while the search field is open, the trimmed query. It is then grouped into
 * date sections for the LazyColumn. Rows are handed the repository, scope and articles state along
 * with the open callback.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import ev.mana.core.auth.AuthStatus
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.data.PagetaApi
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.i18n.PagetaStrings
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The reading list: date sections, filters, search, and the share-in. A shared URL is saved at once
 * and, when signed in, filled from the extract API; articles still without content are filled
 * whenever the user is signed in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReadingListScreen(onOpenArticle: (String) -> Unit, onOpenSettings: () -> Unit) {
    // The cast means the screen only works inside a PagetaApp. The app and container are
    // remembered, so the lookup runs once while the screen stays in composition.
    val context = LocalContext.current
    val app = remember { context.applicationContext as PagetaApp }
    val container = remember { app.container }
    val repo = container.repo
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Holds the full list from the repository. Filtering never changes it; it only feeds the
    // derived visible list.
    val articles = remember { mutableStateOf(emptyList<ArticleState>()) }
    val query = remember { mutableStateOf("") }
    // Tells whether the search field is open. The query filters only while this is true.
    val searching = remember { mutableStateOf(false) }
    // The last save result, shown as a row above the sections. While it is null, the row is
    // hidden.
    val message = remember { mutableStateOf<String?>(null) }
    val searchFocus = remember { FocusRequester() }
    // Delegated with by, so a chip click writes it directly and the list recomposes.
    var filter by remember { mutableStateOf(Filter.ALL) }
    val authStatus = container.auth.status.collectAsState()
    // Recomputed on each composition from the collected auth status. It is the key of the
    // enrichment effect below.
    val signedIn = authStatus.value is AuthStatus.SignedIn

    // A new observer is brought up to the current state, so entering the screen loads too.
    DisposableEffect(lifecycleOwner) {
        // Reloads on every ON_RESUME, so articles changed elsewhere show up when the user comes
        // back.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scope.launch { reload(repo, articles) }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // This is the disposal result the effect must return, built from the owner and the
        // observer registered above. It runs when lifecycleOwner changes or the screen leaves
        // composition.
        ReadingListLifecycleDisposable(lifecycleOwner, observer)
    }

    // Clearing the pending URL inside collect does not cancel the collector, so the work goes on.
    LaunchedEffect(Unit) {
        app.pendingSharedUrl.filterNotNull().collect { url ->
            app.pendingSharedUrl.value = null
            // Any failure while saving becomes null, which selects the failure message below.
            val saved = runCatching { repo.saveArticleStub(url) }.getOrNull()
            message.value = saved?.let { PagetaStrings.saveToastSuccess(it.title) } ?: PagetaStrings.saveToastFail
            // Reloads before any network call, so the new entry appears at once even if extraction
            // is slow or fails.
            reload(repo, articles)
            // Reads the auth status value now instead of signedIn, because this Unit-keyed effect
            // captured signedIn at its first composition. Only a stub with empty content goes to
            // the extract API.
            if (saved != null && saved.content.isEmpty() && container.auth.status.value is AuthStatus.SignedIn) {
                enrichFromApi(repo, container.api, saved)
                reload(repo, articles)
            }
        }
    }

    // Keyed on signedIn: each change cancels the running pass and starts a new one. That new pass
    // returns at once when signed out, so only signing in triggers enrichment.
    LaunchedEffect(signedIn) {
        if (!signedIn) return@LaunchedEffect
        // Articles are filled one after another. enrichFromApi swallows failures, so one bad URL
        // does not stop the rest.
        repo.articlesNeedingEnrichment().forEach { enrichFromApi(repo, container.api, it) }
        // One reload after the whole pass rather than one per article.
        reload(repo, articles)
    }

    // Remembered per onOpenArticle, so the rows get the same lambda across recompositions.
    val openArticle: (ArticleState) -> Unit = remember(onOpenArticle) {
        { article -> ReadingListOpenArticleAction(onOpenArticle, article).invoke() }
    }
    // Trimmed once for all articles. For example, "  Kotlin " becomes "Kotlin" and matches
    // "kotlin" in a title, since the comparison ignores case.
    val q = query.value.trim()
    // An article stays only if it passes all three tests. A null filter status lets every status
    // through, and favoritesOnly requires isFavorite. The query applies only while the search is
    // open and the query is not blank; it is matched against title, site name and excerpt, and
    // null fields are skipped.
    val visible = articles.value.filter { a ->
        (filter.status == null || a.status == filter.status) &&
            (!filter.favoritesOnly || a.isFavorite) &&
            (!searching.value || q.isEmpty() ||
                listOfNotNull(a.title, a.siteName, a.excerpt).any { it.contains(q, ignoreCase = true) })
    }
    // Grouped after filtering, so an empty result gives no sections and the results item below
    // takes their place.
    val sections = articleDateSections(visible)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(PagetaStrings.screenArticlesTitle) },
                actions = {
                    IconButton(onClick = { searching.value = true }) {
                        Icon(Icons.Filled.Search, contentDescription = PagetaStrings.actionSearch)
                    }
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Filled.Settings, contentDescription = "Einstellungen")
                    }
                },
            )
        },
    ) { padding ->
        // The rows above the sections have no keys: the list keeps its place by index there, so a
        // search field opening at the top is shown rather than scrolled away.
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // The search field is the first row while open. Closing the search removes the row
            // together with its focus request.
            if (searching.value) {
                item {
                    with(ReadingListSearchItem(searchFocus, query, searching)) { invoke() }
                    // Runs once the field is in place, so its focus requester is attached.
                    LaunchedEffect(Unit) { searchFocus.requestFocus() }
                }
            }
            // The filter chips sit in one horizontally scrolling row, so all entries stay
            // reachable on narrow screens.
            item {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    for (f in Filter.entries) {
                        // Selecting a chip replaces the single active filter. Tapping the selected
                        // chip again leaves it selected.
                        FilterChip(selected = filter == f, onClick = { filter = f }, label = { Text(f.label) })
                    }
                }
            }
            message.value?.let { msg ->
                item { with(ReadingListMessageItem(msg)) { invoke() } }
            }
            if (sections.isEmpty()) {
                // Shown when no article passes, whether the list is empty or a filter or search
                // finds nothing. It is handed the search and auth state.
                item { with(ReadingListResultsItem(searching, query, authStatus)) { invoke() } }
            }
            for (section in sections) {
                // Keys must be unique across the whole LazyColumn; the prefix keeps header keys
                // apart from the article keys in the same list.
                item(key = "section:" + section.key) { with(ReadingListSectionHeader(section)) { invoke() } }
                // One lazy item per article of the section. The key, content type and content are
                // all built over section.articles, and the content also receives the open
                // callback, scope, repository and articles state.
                @Suppress("UNCHECKED_CAST")
                items(
                    count = section.articles.size,
                    key = ItemKeyFunction({ it.id }, section.articles),
                    contentType = ItemContentTypeFunction(DefaultItemContentType, section.articles),
                    itemContent = ItemContentFunction(section.articles, openArticle, scope, repo, articles) as Any
                        as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
        }
    }
}

/** Reads the whole list again, newest first. */
internal suspend fun reload(repo: PagetaRepository, articles: MutableState<List<ArticleState>>) {
    // Replacing the state value recomposes the screen, so the visible list and the sections are
    // derived again from the new data.
    articles.value = repo.listArticles()
}

/** Fills an article from the extract API; a failed fetch leaves it as it is. */
private suspend fun enrichFromApi(repo: PagetaRepository, api: PagetaApi, article: ArticleState) {
    // Any failure, whether network or parsing, yields null and skips enrichArticle, so the stored
    // article stays unchanged.
    runCatching { api.extractPreview(article.originalUrl) }.getOrNull()
        ?.let { repo.enrichArticle(article.id, it) }
}

@Composable
internal fun NoSearchHits() {
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp)) {
        Text(PagetaStrings.searchNoHitsTitle, style = MaterialTheme.typography.titleMedium)
        Text(
            PagetaStrings.searchNoHitsBody,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** The empty list's hint; signed out it adds that the text is fetched after signing in. */
@Composable
internal fun EmptyHint(signedIn: Boolean) {
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp)) {
        Text(PagetaStrings.listEmptyTitle, style = MaterialTheme.typography.titleMedium)
        Text(
            PagetaStrings.listEmptyBody,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Only signed-out users get this third line, in a smaller style below the body.
        if (!signedIn) {
            Text(
                PagetaStrings.emptyLocalHint,
                Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Top-level values, so every composition passes the same lambda instances.
 */
internal val searchPlaceholder: @Composable () -> Unit = { Text(PagetaStrings.searchPlaceholder) }

internal val searchLeadingIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, contentDescription = null) }

/** Clears a non-empty query first; with nothing typed it closes the search. */
@Composable
internal fun SearchTrailingIcon(searching: MutableState<Boolean>, query: MutableState<String>) {
    // Works in two steps: a tap while text is present empties the query, and a tap on an empty
    // field closes the search. For example, with "abc" typed it takes two taps to close.
    IconButton(onClick = { if (query.value.isNotEmpty()) query.value = "" else searching.value = false }) {
        Icon(Icons.Filled.Close, contentDescription = PagetaStrings.searchClose)
    }
}

/**
 * Section label in the primary colour, with more space above than below so it sits close to its
 * own articles.
 */
@Composable
internal fun SectionHeader(label: String) {
    Text(
        label,
        Modifier.padding(top = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}
