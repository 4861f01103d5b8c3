/*
 * Persists one finished flag per key in a shared preferences file and mirrors it in a StateFlow.
 * The flag is read once at construction and set to true by finish.
 */
package ev.mana.ui

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Remembers under [storeKey] that onboarding was finished.
 */
class ManaOnboardingStore(context: Context, private val storeKey: String) {
    private val prefs = context.applicationContext.getSharedPreferences("mana-onboarding", Context.MODE_PRIVATE)

    private val _finished = MutableStateFlow(prefs.getBoolean(storeKey, false))
    val finished: StateFlow<Boolean> = _finished.asStateFlow()

    fun finish() {
        // apply writes to disk in the background. The flow is updated at once, so observers do not
        // wait for the disk.
        prefs.edit().putBoolean(storeKey, true).apply()
        _finished.value = true
    }
}
