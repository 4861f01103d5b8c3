package ev.mana.eventsync.engine

/**
 * Configuration for an [EventSyncEngine] instance.
 */
data class EventSyncConfig(
    /** The app this engine syncs. */
    val appId: String,
    /** Base URL of the sync service (the HTTP transport target). */
    val syncUrl: String,
    /** Base URL of the auth/vault service. */
    val authBaseUrl: String,
    /** Schema hash passed to the HTTP transport (for schema version negotiation). */
    val schemaHash: String? = null,
    /** True if the service supports WebSocket push. */
    val enableWebSocket: Boolean = false,
    /** True if this app uses field-level encryption. */
    val enableEncryption: Boolean = false,
    /**
     * Per-app encryption scope mapping (event type -> scope). Events whose
     * type maps to a scope are encrypted with that scope's data key, enabling
     * selective shredding. null = all events use the single master key.
     */
    val scopeResolver: ((String) -> String)? = null,
    /** Fallback poll interval (seconds) when WebSocket is unavailable. */
    val pollIntervalSeconds: Long = 60,
    /**
     * Retention policy for `usage == "anonymous"` aggregate data.
     */
    val anonymousRetention: AnonymousRetention = AnonymousRetention(),
    /**
     * When true, the engine checks the user's sync consent with the auth
     * service; without an access token the consent counts as not given.
     */
    val requireSyncConsent: Boolean = false,
)
