/*
 * Stores the signed-in tokens as one JSON string under a single key and reads them back. Null
 * means signed out in both directions.
 */
package ev.mana.ui

import android.content.Context
import ev.mana.core.auth.StoredTokens
import ev.mana.core.auth.TokenStore
import kotlinx.serialization.json.Json

/**
 * [TokenStore] in the app's SharedPreferences, so the tokens outlive a restart.
 */
class ManaTokenStore(context: Context) : TokenStore {
    private val prefs = context.applicationContext.getSharedPreferences("mana-auth", Context.MODE_PRIVATE)

    override fun load(): StoredTokens? {
        // With no entry, load returns null without parsing anything.
        val stored = prefs.getString(KEY_TOKENS, null) ?: return null
        // An unreadable entry counts as signed out.
        return runCatching { Json.decodeFromString(StoredTokens.serializer(), stored) }.getOrNull()
    }

    override fun save(tokens: StoredTokens?) {
        val edit = prefs.edit()
        // Saving null removes the key, so the next load returns null.
        if (tokens == null) {
            edit.remove(KEY_TOKENS)
        } else {
            edit.putString(KEY_TOKENS, Json.encodeToString(StoredTokens.serializer(), tokens))
        }
        // apply commits asynchronously, but the in-memory preferences already hold the new value.
        edit.apply()
    }

    private companion object {
        const val KEY_TOKENS = "tokens"
    }
}
