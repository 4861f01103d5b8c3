package ev.mana.ui

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Light or dark: as the system says, or fixed. */
enum class ManaThemeMode { SYSTEM, LIGHT, DARK }

/**
 * Mode and colour world of an app, kept in SharedPreferences. Worlds other than [defaultTokenId]
 * need the theme pass; without it the default world applies, but the stored choice is kept and
 * applies again once the pass is confirmed.
 */
class ManaThemeStore(context: Context, appId: String, private val defaultTokenId: String) {
    private val prefs = context.applicationContext.getSharedPreferences("mana-theme-$appId", Context.MODE_PRIVATE)

    private val _mode = MutableStateFlow(
        ManaThemeMode.entries.firstOrNull { it.name == prefs.getString(KEY_MODE, null) } ?: ManaThemeMode.SYSTEM,
    )
    val mode: StateFlow<ManaThemeMode> = _mode.asStateFlow()

    private val _hasThemePass = MutableStateFlow(false)
    val hasThemePass: StateFlow<Boolean> = _hasThemePass.asStateFlow()

    @Volatile
    private var chosen: String = prefs.getString(KEY_TOKEN, null) ?: defaultTokenId

    private val _tokenId = MutableStateFlow(effectiveToken())
    val tokenId: StateFlow<String> = _tokenId.asStateFlow()

    fun setMode(mode: ManaThemeMode) {
        prefs.edit().putString(KEY_MODE, mode.name).apply()
        _mode.value = mode
    }

    /** false, and nothing changes, when the world is locked. */
    fun setToken(id: String): Boolean {
        if (isLocked(id)) return false
        chosen = id
        prefs.edit().putString(KEY_TOKEN, id).apply()
        _tokenId.value = id
        return true
    }

    fun isLocked(id: String): Boolean = id != defaultTokenId && !_hasThemePass.value

    /** Asks the service for the pass and unlocks or locks the worlds accordingly. */
    suspend fun syncThemePass(client: ThemePassClient) {
        _hasThemePass.value = client.hasThemePass()
        _tokenId.value = effectiveToken()
    }

    private fun effectiveToken(): String = if (isLocked(chosen)) defaultTokenId else chosen

    private companion object {
        const val KEY_MODE = "mode"
        const val KEY_TOKEN = "token"
    }
}
