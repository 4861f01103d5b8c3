/*
 * Renders one row of a lazy article list by looking up the ArticleState at the given index and
 * showing it with ArticleRow. Click, long-click and swipe handlers are each cached in their own
 * replace group through the composer's remembered values, and rebuilt only when the objects they
 * capture change. The long-click and swipe handlers share the coroutine scope, repository and
 * articles MutableState, so both can act on the same list state. Group start and end calls must
 * pair in the same order on every pass, because the composer finds remembered values by position.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.domain.ArticleState

import kotlinx.coroutines.CoroutineScope

class ItemContentFunction(
    private val items: List<ArticleState>,
    private val onOpenArticle: ((ArticleState) -> Unit),
    private val coroutineScope: CoroutineScope,
    private val repository: PagetaRepository,
    private val articles: MutableState<List<ArticleState>>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Dirty flags: bits for scope and index, set only when the caller did not already know them
        var dirty: Int = changed
        // If the caller left the scope bits at zero, the composer is asked: 4 marks a changed
        // scope, 2 an unchanged one.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Same for index in the next bit field: 32 marks a changed index, 16 an unchanged one.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body runs unless the masked flags equal 146 while the composer is skipping; in that
        // case skipToGroupEnd keeps the previous output for this row.
        if ((dirty and 0x93) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // Index must lie within items, or this throws IndexOutOfBoundsException.
            val item: ArticleState = items[index]
            composer.startReplaceGroup(1042473611)
            sourceInformation(composer, "C*277@10402L29,278@10460L140,284@10624L97,275@10346L385:ReadingListScreen.kt#mc1h58")

            composer.startReplaceGroup(-936201708)
            sourceInformation(composer, "CC(remember):ReadingListScreen.kt#9igjgp")
            // Non-short-circuit or keeps every changed check running on each pass; the lambda is
            // rebuilt when either input differs or nothing is stored yet (Composer.Empty).
            val clickInvalid = composer.changed(onOpenArticle) or composer.changedInstance(item)
            var clickValue = composer.rememberedValue()
            if (clickInvalid || clickValue === Composer.Empty) {
                clickValue = { onOpenArticle.invoke(item) }
                composer.updateRememberedValue(clickValue)
            }
            // The cast holds because this slot only ever receives the lambda built above.
            @Suppress("UNCHECKED_CAST")
            val onClick = clickValue as Function0<Unit>
            composer.endReplaceGroup()

            composer.startReplaceGroup(-936199741)
            sourceInformation(composer, "CC(remember):ReadingListScreen.kt#9igjgp")
            val longClickInvalid = composer.changedInstance(coroutineScope) or composer.changedInstance(repository) or
                composer.changedInstance(item)
            var longClickValue = composer.rememberedValue()
            if (longClickInvalid || longClickValue === Composer.Empty) {
                // Stored and later cast to a no-argument function, so this action must implement
                // () -> Unit.
                longClickValue = ReadingListToggleFavoriteAction(
                    scope = coroutineScope,
                    repo = repository,
                    article = item,
                    articles = articles
                )
                composer.updateRememberedValue(longClickValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onLongClick = longClickValue as Function0<Unit>
            composer.endReplaceGroup()

            composer.startReplaceGroup(-936194536)
            sourceInformation(composer, "CC(remember):ReadingListScreen.kt#9igjgp")
            val swipeInvalid = composer.changedInstance(coroutineScope) or composer.changedInstance(repository) or
                composer.changedInstance(item)
            var swipeValue = composer.rememberedValue()
            if (swipeInvalid || swipeValue === Composer.Empty) {
                // Must be a function from ArticleSwipeDirection to Boolean for the cast below to
                // succeed.
                swipeValue = ArticleSwipeAction(
                    coroutineScope = coroutineScope,
                    repository = repository,
                    item = item,
                    articles = articles
                )
                composer.updateRememberedValue(swipeValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onSwipe = swipeValue as Function1<ArticleSwipeDirection, Boolean>
            composer.endReplaceGroup()

            // Passing 0 marks no argument as known, so ArticleRow checks each one itself.
            ArticleRow(item, onClick, onLongClick, onSwipe, composer, 0)
            composer.endReplaceGroup()
            // Closes the trace only when tracing is active, matching the conditional start.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
