/*
 * Persists the requested sync consent through the container, restoring syncEnabled to previous if
 * that throws, and always clears syncBusy afterwards.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.MutableState
import ev.mana.pageta.android.di.AppContainer

internal suspend fun setSyncConsent(
    container: AppContainer,
    want: Boolean,
    previous: Boolean,
    syncEnabled: MutableState<Boolean>,
    syncBusy: MutableState<Boolean>,
) {
    try {
        container.setSyncConsentAndPersist(want)
    } catch (_: Throwable) {
        // Revert on failure.
        syncEnabled.value = previous
    } finally {
        syncBusy.value = false
    }
}
