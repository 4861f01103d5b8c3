/*
 * Shows the account page and switches between two layouts on the collected auth status. When
 * signed in, it shows the sync switch and sign-out, and when signed out, an email and password
 * form. Actions run as coroutines in this composition's scope and are handed the screen's
 * MutableState holders: busy, message and the form fields for sign-in, and the switch value and
 * its busy flag for the consent change. A message holder shared by both layouts shows results
 * below either one.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthStatus
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.i18n.PagetaStrings
import kotlinx.coroutines.launch

/**
 * Das Konto: abgemeldet das Anmeldeformular, angemeldet der Sync-Schalter und das Abmelden.
 * Lokale Artikel bleiben beim Abmelden erhalten.
 */
@Composable
fun AccountManageScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The container comes from the application object and is looked up once for this composition.
    val container = remember { (context.applicationContext as PagetaApp).container }
    val scope = rememberCoroutineScope()
    // Each new status recomposes the screen, so signing in or out swaps the layout.
    val status by container.auth.status.collectAsState()

    // These are held with remember only, so they reset once the screen leaves composition.
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // Read again on every sign-in change and when a sign-in attempt ends, since the engine takes
    // the consent only after the auth sign-in.
    val syncEnabled = remember(status, busy.value) { mutableStateOf(container.hasSyncConsent) }
    // True while a consent change runs. It disables the switch, so only one change is underway at
    // a time.
    val syncBusy = remember { mutableStateOf(false) }

    Scaffold(
        topBar = { BackTopBar(PagetaStrings.tabAccount, onBack) },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        ) {
            val s = status
            if (s is AuthStatus.SignedIn) {
                // Shows the email when there is one and the user id otherwise.
                Text("Angemeldet als ${s.email ?: s.userId}", style = MaterialTheme.typography.titleMedium)
                Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Leseliste synchronisieren", Modifier.weight(1f))
                    // The switch moves at once to the wanted value. The value it had before goes
                    // along to setSyncConsent with the new one.
                    Switch(
                        checked = syncEnabled.value,
                        enabled = !syncBusy.value,
                        onCheckedChange = { want ->
                            val previous = syncEnabled.value
                            syncEnabled.value = want
                            syncBusy.value = true
                            scope.launch { setSyncConsent(container, want, previous, syncEnabled, syncBusy) }
                        },
                    )
                }
                // The sign-out coroutine lives in rememberCoroutineScope, so leaving the screen
                // cancels it if it is still running.
                OutlinedButton(onClick = { scope.launch { accountSignOut(container.engine, container.auth, message) } }) {
                    Text("Abmelden")
                }
            } else {
                Text(PagetaStrings.settingsNotSignedIn, style = MaterialTheme.typography.titleMedium)
                Text(
                    PagetaStrings.settingsSignInHint,
                    Modifier.padding(vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The email and password are held in this screen's state and handed to
                // accountSignIn when the button is pressed.
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    label = { Text("E-Mail") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // PasswordVisualTransformation only masks how the text is drawn; the state holds
                // the password as typed.
                OutlinedTextField(
                    value = password.value,
                    onValueChange = { password.value = it },
                    label = { Text("Passwort") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
                // Disabled while busy is true, which keeps repeated taps from starting more
                // sign-in attempts.
                Button(
                    onClick = { scope.launch { accountSignIn(container.auth, container.engine, busy, message, email, password) } },
                    enabled = !busy.value,
                ) {
                    Text(PagetaStrings.settingsSignIn)
                }
            }
            // Shown below either layout, so the outcome of a sign-in or sign-out attempt stays
            // visible after the layout switches.
            message.value?.let { Text(it, Modifier.padding(vertical = 12.dp), style = MaterialTheme.typography.bodyMedium) }
            // Shown whatever the sign-in state.
            Text(
                PagetaStrings.accountLocalFirstNote,
                Modifier.padding(vertical = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
