/*
 * Sends in-app feedback through the container's feedback client. The text field, a sending flag
 * and a result message are local state. Sending is allowed only for non-blank text when no send is
 * running, and it runs in the composition's coroutine scope. When the send succeeds the field is
 * cleared and thanks are shown; when it fails the text stays and a failure message appears.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.i18n.PagetaStrings
import kotlinx.coroutines.launch

/** In-App-Feedback über den FeedbackClient des Containers; ein leerer Text wird nicht gesendet. */
@Composable
fun FeedbackScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The feedback client is fetched from the application's container once for this composition.
    val feedback = remember { (context.applicationContext as PagetaApp).container.feedback }
    val scope = rememberCoroutineScope()
    // Kept with remember only, so the draft is lost once the screen leaves composition.
    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = { BackTopBar("Feedback", onBack) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text("Wünsche & Fehler melden") },
                minLines = 5,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
            // Blank text, including text of spaces only, and a running send both keep the button
            // disabled.
            Button(
                enabled = text.isNotBlank() && !sending,
                onClick = {
                    sending = true
                    scope.launch {
                        // The text is cleared only once the service took it.
                        message = runCatching { feedback.send(text.trim()) }
                            .fold(onSuccess = { text = ""; "Danke für dein Feedback!" }, onFailure = { PagetaStrings.stateActionFailed })
                        // Runs after either outcome, so the button comes back. After a success the
                        // text is now empty, so it stays disabled until something new is typed.
                        sending = false
                    }
                },
            ) {
                Text("Senden")
            }
            message?.let {
                Text(it, Modifier.padding(vertical = 12.dp), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
