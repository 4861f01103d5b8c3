/*
 * Builds the search text field as a lazy-list item, bound to query and searching state holders
 * supplied by the caller. Each keystroke writes the new text into query, so any composable reading
 * that state recomposes. The caller's focus requester lets other code move focus into the field.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

/** The search field row. */
internal class ReadingListSearchItem(private val searchFocus: FocusRequester, private val query: MutableState<String>, private val searching: MutableState<Boolean>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The trailing icon gets the searching and query state holders themselves, not their
        // current values, so it can read and change them.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            placeholder = searchPlaceholder,
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = 4.dp)
                .focusRequester(searchFocus),
            leadingIcon = searchLeadingIcon,
            trailingIcon = { SearchTrailingIcon(searching, query) },
        )
    }
}
