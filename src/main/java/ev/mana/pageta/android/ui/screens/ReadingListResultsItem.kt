package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ev.mana.core.auth.AuthStatus

/**
 * Shows the no-hits message while searching with a non-blank query,
 * otherwise the empty-list hint.
 */
internal class ReadingListResultsItem(private val searching: MutableState<Boolean>, private val query: MutableState<String>, private val authStatus: State<AuthStatus>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A blank or whitespace-only query shows the empty hint even while searching, and the hint
        // depends on whether the user is signed in.
        if (searching.value && query.value.isNotBlank()) NoSearchHits() else EmptyHint(authStatus.value is AuthStatus.SignedIn)
    }
}
