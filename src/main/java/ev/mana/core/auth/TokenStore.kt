package ev.mana.core.auth

/**
 * Where the tokens are kept; they must outlive a restart of the app.
 */
interface TokenStore {
    /** The stored tokens, or null when nobody is signed in. */
    fun load(): StoredTokens?

    /** Stores [tokens]; null deletes them. */
    fun save(tokens: StoredTokens?)
}
