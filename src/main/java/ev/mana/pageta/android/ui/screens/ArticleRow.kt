/*
 * Draws one reading-list row as a composable lambda over an article state and three handlers. The
 * row lies in a SwipeToDismissBox whose state asks the swipe handler whether a swipe may complete,
 * and whose background shows an icon chosen by the current drag direction. The foreground takes
 * taps and long presses and shows the title, a favorite mark and a metadata line. ArticleRow runs
 * this lambda with a given composer and changed flags.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.i18n.PagetaStrings

/**
 * One article row: tap, long press and swipe. A composable lambda, so that [ArticleRow] can run it
 * on the composer ItemContentFunction hands over.
 */
@OptIn(ExperimentalFoundationApi::class)
private val articleRowContent: @Composable (
    ArticleState, () -> Unit, () -> Unit, (ArticleSwipeDirection) -> Boolean,
) -> Unit = { item, onClick, onLongClick, onSwipe ->
    // The swipe state keeps its first callback, so it reads the newest handler through this.
    val swipe = rememberUpdatedState(onSwipe)
    val state = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            when (value) {
                // The handler's Boolean decides whether the box settles in the swiped position. A
                // handler that returns false, as ArticleSwipeAction does, leaves the row springing
                // back.
                SwipeToDismissBoxValue.StartToEnd -> swipe.value(ArticleSwipeDirection.StartToEnd)
                SwipeToDismissBoxValue.EndToStart -> swipe.value(ArticleSwipeDirection.EndToStart)
                // Returning to rest is always accepted, so a rejected swipe can slide back.
                SwipeToDismissBoxValue.Settled -> true
            }
        },
    )
    SwipeToDismissBox(
        state = state,
        backgroundContent = {
            val direction = state.dismissDirection
            Box(
                Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant).padding(horizontal = 20.dp),
                contentAlignment = if (direction == SwipeToDismissBoxValue.EndToStart) Alignment.CenterEnd else Alignment.CenterStart,
            ) {
                // While there is no drag the direction is Settled and the background stays empty.
                // Otherwise StartToEnd shows the check icon at the start edge and EndToStart shows
                // the archive icon at the end edge, which match read and archive in
                // ArticleSwipeAction.
                if (direction != SwipeToDismissBoxValue.Settled) {
                    Icon(
                        if (direction == SwipeToDismissBoxValue.StartToEnd) Icons.Filled.CheckCircle else Icons.Filled.Archive,
                        contentDescription = null,
                    )
                }
            }
        },
    ) {
        // The opaque background hides the swipe background until the row is dragged. Because
        // padding comes after combinedClickable, the padded area also takes taps and long presses.
        Column(
            Modifier.fillMaxWidth()
                .background(MaterialTheme.colorScheme.background)
                .combinedClickable(onClick = onClick, onLongClick = onLongClick)
                .padding(vertical = 10.dp),
        ) {
            // The title takes the remaining width through weight(1f), which keeps room for the
            // favorite icon at the end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // ifBlank also covers titles made only of spaces; a title of "" shows originalUrl
                // instead. Long titles stop after two lines with an ellipsis.
                Text(
                    item.title.ifBlank { item.originalUrl },
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Unlike the swipe icons, this icon has a content description, so screen readers
                // announce the favorite state.
                if (item.isFavorite) {
                    // Drawn at 18 dp in the primary color, so it sits beside the title text
                    // without enlarging the row.
                    Icon(
                        Icons.Filled.Favorite,
                        contentDescription = PagetaStrings.actionFavorite,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            // listOfNotNull drops any part that is null. With a site name, a status label and a
            // reading time of 7, the line has three parts joined by " · ". With no site name and
            // no reading time, only the status label is left.
            Text(
                listOfNotNull(item.siteName, item.status.label, item.readingTimeMinutes?.let { PagetaStrings.metaMinutes(it) })
                    .joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The row in compiled form, as ItemContentFunction calls it: runs [articleRowContent] on [composer].
 * The compiler makes that lambda a [ComposableLambda], whose six-argument invoke takes the four
 * parameters, the composer and the changed flags.
 */
internal fun ArticleRow(
    item: ArticleState,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onSwipe: (ArticleSwipeDirection) -> Boolean,
    composer: Composer,
    changed: Int,
) {
    (articleRowContent as Any as ComposableLambda).invoke(item, onClick, onLongClick, onSwipe, composer, changed)
}
