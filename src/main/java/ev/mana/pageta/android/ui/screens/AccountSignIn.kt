/*
 * Signs in with the entered email and password, holding busy true meanwhile; on success the sync
 * engine takes the current subject and the message reports its rewritten event count.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus
import ev.mana.eventsync.engine.EventSyncEngine
import ev.mana.pageta.android.i18n.PagetaStrings

internal suspend fun accountSignIn(
    auth: AuthClient,
    engine: EventSyncEngine,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    email: MutableState<String>,
    password: MutableState<String>,
) {
    busy.value = true
    // Cleared first, so outcomes left to the else branch end with no message.
    message.value = null
    when (val status = auth.signIn(email.value, password.value)) {
        is AuthStatus.SignedIn -> {
            // A null subject leaves the message empty.
            auth.currentSubject()?.let { subject ->
                message.value = PagetaStrings.settingsSignedIn(engine.signIn(subject).rewrittenEvents)
            }
        }
        is AuthStatus.Failed -> message.value =
            PagetaStrings.settingsFailed(status.error.message.orEmpty())
        is AuthStatus.TwoFactorRequired -> message.value = PagetaStrings.settingsTwoFa
        else -> Unit
    }
    busy.value = false
}
