/*
 * Builds the settings screen from navigation callbacks and the current sign-in state. The auth
 * status is collected from the application's container, and only a signed-in flag is passed on to
 * SettingsNavRows together with the callbacks for each sub-screen. BackTopBar gives a title and a
 * back arrow and is used here as well.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import ev.mana.core.auth.AuthStatus
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.i18n.PagetaStrings

/** Die Einstellungen: Konto, Aussehen, Feedback und Über pageta. */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenManage: () -> Unit,
    onOpenTheme: () -> Unit,
    onOpenFeedback: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    val context = LocalContext.current
    // Looked up once while the screen stays in composition. The cast requires the application to
    // be a PagetaApp.
    val auth = remember { (context.applicationContext as PagetaApp).container.auth }
    // Collected as state, so signing in or out recomposes the rows.
    val status by auth.status.collectAsState()
    Scaffold(
        topBar = { BackTopBar("Einstellungen", onBack) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // Only the signed-in flag leaves this screen; the rows get no access to the auth
            // client itself.
            SettingsNavRows(
                onOpenManage = onOpenManage,
                signedIn = status is AuthStatus.SignedIn,
                onOpenTheme = onOpenTheme,
                onOpenFeedback = onOpenFeedback,
                onOpenAbout = onOpenAbout,
            )
        }
    }
}

/** The top bar of the screens behind the settings: their title and the way back. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BackTopBar(title: String, onBack: () -> Unit) {
    // The back arrow is the auto-mirrored icon, so it points the right way in right-to-left
    // layouts.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = PagetaStrings.actionBack)
            }
        },
    )
}
