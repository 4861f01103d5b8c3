/*
 * Renders one section's label as a header item in the lazy list by delegating to SectionHeader.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ReadingListSectionHeader(private val section: ArticleSection) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SectionHeader(section.label)
    }
}
