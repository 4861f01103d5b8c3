/*
 * Defines the two tab-bar destinations, each pairing a route string with a label from
 * PagetaStrings and a filled Material icon.
 */
package ev.mana.pageta.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

import ev.mana.pageta.android.i18n.PagetaStrings

/** Das Navigationsziel der Mana-Tab-Bar. */
internal enum class Dest(val route: String, val label: String, val icon: ImageVector) {
    /**
     * The label is read from PagetaStrings once, when the enum is first initialized, and does not
     * change afterwards.
     */
    LIST(route = "list", label = PagetaStrings.tabArticles, icon = Icons.Filled.List),
    HIGHLIGHTS(route = "highlights", label = PagetaStrings.tabHighlights, icon = Icons.Filled.Star)
}
