/*
 * Renders one message string as a lazy-list item, in the theme's small body style and muted
 * on-surface-variant color.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ReadingListMessageItem(private val msg: String) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            msg,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
