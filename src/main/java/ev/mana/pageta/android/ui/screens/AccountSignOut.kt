/*
 * Signs out of the sync engine first, then the auth client, and then shows the signed-out message.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.engine.EventSyncEngine
import ev.mana.pageta.android.i18n.PagetaStrings

internal suspend fun accountSignOut(
    engine: EventSyncEngine,
    auth: AuthClient,
    message: MutableState<String?>,
) {
    engine.signOut()
    auth.signOut(true)
    message.value = PagetaStrings.settingsSignedOut
}
