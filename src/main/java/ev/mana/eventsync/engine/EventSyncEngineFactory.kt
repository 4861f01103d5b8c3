package ev.mana.eventsync.engine

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.EventStore
import ev.mana.eventsync.crypto.ScopeVaultClient
import ev.mana.eventsync.crypto.createScopedKeyProviderFromVault
import ev.mana.eventsync.crypto.createMasterKeyProviderFromVault
import ev.mana.eventsync.transport.SyncHttpClient
import ev.mana.eventsync.transport.SyncTransport
import ev.mana.eventsync.transport.SyncWebSocket

import io.ktor.client.HttpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock

/**
 * Creates a fully-wired [EventSyncEngine] from config + auth + store + HTTP.
 *
 * This is the single entry point apps use. It wires the HTTP transport,
 * a vault-backed crypto provider factory, scope shredding through the
 * [ScopeVaultClient] and, if [EventSyncConfig.requireSyncConsent] is set,
 * a sync consent check.
 *
 * The crypto provider uses per-scope keys via
 * [createScopedKeyProviderFromVault] when [EventSyncConfig.scopeResolver]
 * is set, otherwise a single key via [createMasterKeyProviderFromVault].
 *
 * @param config Engine configuration.
 * @param auth The app's [AuthClient], used for access tokens.
 * @param store SQLite-backed event store.
 * @param http The Ktor [HttpClient] to use for transport.
 * @param scope Coroutine scope for the engine.
 * @param clock Clock used by the engine.
 * @param webSocketFactory Optional factory for WebSocket connections.
 */
fun createEventSyncEngine(
    config: EventSyncConfig,
    auth: AuthClient,
    store: EventStore,
    http: HttpClient,
    scope: CoroutineScope,
    clock: Clock = Clock.System,
    webSocketFactory: ((onPush: () -> Unit) -> SyncWebSocket)? = null,
): EventSyncEngine {
    // The transport targets syncUrl, while the vault, shredding and consent calls below go to
    // authBaseUrl.
    val transport: SyncTransport = SyncHttpClient(
        httpClient = http,
        baseUrl = config.syncUrl,
        appId = config.appId,
        auth = auth,
        schemaHash = config.schemaHash,
    )

    // The crypto provider is built only when the engine invokes the factory, not here. Each shred
    // call builds a fresh ScopeVaultClient against the auth service. The consent provider is null
    // unless requireSyncConsent is set.
    return EventSyncEngine(
        config = config,
        auth = auth,
        store = store,
        transport = transport,
        scope = scope,
        clock = clock,
        cryptoProviderFactory = {
            if (config.scopeResolver != null) {
                // One data key per scope, enabling selective shredding by scope.
                createScopedKeyProviderFromVault(
                    http, auth, config.authBaseUrl, config.appId, config.scopeResolver,
                )
            } else {
                // No scopeResolver configured: a single key from the vault.
                createMasterKeyProviderFromVault(http, auth, config.authBaseUrl)
            }
        },
        webSocketFactory = webSocketFactory,
        scopeShredder = { userId, scopeName ->
            ScopeVaultClient(http, auth, config.authBaseUrl).shred(config.appId, userId, scopeName)
        },
        consentProvider = if (config.requireSyncConsent) {
            {
                // The token is read each time the provider runs, so a sign-in or sign-out after
                // creation changes the result.
                val token = auth.currentAccessToken()
                // Without an access token, consent counts as not given and the auth service is not
                // asked.
                if (token == null) false else fetchSyncConsent(http, config.authBaseUrl, config.appId, token)
            }
        } else null,
    )
}
