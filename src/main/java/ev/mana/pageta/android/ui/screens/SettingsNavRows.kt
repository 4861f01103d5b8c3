/*
 * Draws the settings menu as four tappable rows (account, appearance, feedback and about) with
 * dividers between them, each row calling its own callback when tapped.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import ev.mana.ui.ManaSettingsNavRow
import ev.mana.ui.ManaSettingsRowDivider

@Composable
internal fun SettingsNavRows(
    onOpenManage: () -> Unit,
    signedIn: Boolean,
    onOpenTheme: () -> Unit,
    onOpenFeedback: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    // The account subtitle depends on signedIn: when signed in it points to reading-list sync and
    // signing out, otherwise it invites the user to sign in to sync the reading list.
    ManaSettingsNavRow(
        icon = Icons.Filled.Person,
        title = "Konto",
        onClick = onOpenManage,
        value = if (signedIn) "Leseliste-Sync & Abmelden" else "Anmelden, um deine Leseliste zu synchronisieren",
    )
    ManaSettingsRowDivider()
    ManaSettingsNavRow(
        icon = Icons.Filled.Palette,
        title = "Aussehen",
        onClick = onOpenTheme,
        value = "Modus & Farbwelt",
    )
    ManaSettingsRowDivider()
    ManaSettingsNavRow(
        icon = Icons.Filled.Feedback,
        title = "Feedback",
        onClick = onOpenFeedback,
        value = "Wünsche & Fehler melden",
    )
    ManaSettingsRowDivider()
    // No value is passed for the about row.
    ManaSettingsNavRow(
        icon = Icons.Filled.Info,
        title = "Über pageta",
        onClick = onOpenAbout,
    )
}
