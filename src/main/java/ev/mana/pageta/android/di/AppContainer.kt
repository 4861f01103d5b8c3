/*
 * Builds the app's object graph from one shared Ktor client and one Room database. The auth client
 * feeds the event sync engine, the backend API, and the avatar, feedback and theme-pass clients.
 * Properties initialize top to bottom, so each one may only use those declared above it. The init
 * block then launches a theme-pass sync. setSyncConsentAndPersist writes consent to the auth
 * service before the engine is told.
 */
package ev.mana.pageta.android.di

import android.content.Context
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.TokenStore
import ev.mana.core.net.manaHttpClient
import ev.mana.core.services.FeedbackClient
import ev.mana.eventsync.core.EventStore
import ev.mana.eventsync.engine.EventSyncConfig
import ev.mana.eventsync.engine.EventSyncEngine
import ev.mana.eventsync.engine.createEventSyncEngine
import ev.mana.eventsync.room.RoomEventStore
import ev.mana.eventsync.room.createEventSyncDatabase
import ev.mana.eventsync.transport.KtorSyncWebSocket
import ev.mana.pageta.android.data.PagetaApi
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.tokens.ManaTheme
import ev.mana.ui.ManaAvatarImageStore
import ev.mana.ui.ManaOnboardingStore
import ev.mana.ui.ManaThemeStore
import ev.mana.ui.ManaTokenStore
import ev.mana.ui.ThemePassClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppContainer(context: Context, scope: CoroutineScope) {
    /**
     * Only the application context is kept, so the container does not retain a passed Activity
     * context.
     */
    private val appContext = context.applicationContext

    // Eine geteilte HttpClient-Instanz für alle Clients dieses Containers.
    private val http = manaHttpClient(OkHttp.create())

    val tokenStore: TokenStore = ManaTokenStore(appContext)

    /**
     * Uses http and tokenStore, so it must stay below them. The engine, API and other clients
     * below all share this instance.
     */
    val auth: AuthClient =
        AuthClient(
            http = http,
            baseUrl = AUTH_URL,
            tokenStore = tokenStore,
        )

    private val db = createEventSyncDatabase(appContext, "pageta-event-sync.db")
    val eventStore: EventStore = RoomEventStore(db.dao())

    /**
     * appId must be the same "pageta" here as dbKey in the WebSocket factory below.
     */
    val engine: EventSyncEngine =
        createEventSyncEngine(
            config =
                EventSyncConfig(
                    appId = "pageta",
                    syncUrl = SYNC_URL,
                    authBaseUrl = AUTH_URL,
                    enableWebSocket = true,
                    requireSyncConsent = true,
                ),
            auth = auth,
            store = eventStore,
            http = http,
            scope = scope,
            webSocketFactory = { onSyncAvailable ->
                KtorSyncWebSocket(
                    baseUrl = SYNC_URL,
                    dbKey = "pageta",
                    auth = auth,
                    scope = scope,
                    onSyncAvailable = onSyncAvailable,
                )
            },
        )

    /**
     * The repository is built on the engine rather than on eventStore directly.
     */
    val repo = PagetaRepository(engine)

    /**
     * API_URL is passed explicitly, although it is also PagetaApi's default.
     */
    val api = PagetaApi(http, API_URL, auth)

    // Geteilter Avatar-Cache fuer den ManaAvatar-Composable.
    val avatarStore = ManaAvatarImageStore(http, auth)

    // In-App-Feedback. Die App-Version kommt aus dem PackageManager
    // (null, falls sie nicht lesbar ist).
    val feedback: FeedbackClient =
        FeedbackClient(
            http = http,
            auth = auth,
            appId = "pageta",
            appVersion =
                runCatching {
                    // getPackageInfo throws NameNotFoundException for an unknown package.
                    // runCatching turns that or any other failure into null.
                    appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
                }.getOrNull(),
        )

    // Onboarding-Zustand unter dem Key "pageta-onboarding".
    val onboarding: ManaOnboardingStore =
        ManaOnboardingStore(appContext, storeKey = "pageta-onboarding")

    // Theme-System mit PAPER als Default.
    val themeStore: ManaThemeStore =
        ManaThemeStore(appContext, appId = "pageta", defaultTokenId = ManaTheme.PAPER.id)
    /**
     * Shares http and auth with the other clients and is consumed by the init block below.
     */
    val themePass: ThemePassClient = ThemePassClient(http, auth)

    /**
     * Runs after every property above is initialized. Because the sync is launched, the
     * constructor does not wait for it. Exceptions from it go to the scope, not to the caller.
     */
    init {
        scope.launch { themeStore.syncThemePass(themePass) }
    }

    /**
     * This getter has no backing field, so each read returns the engine's current value.
     */
    val hasSyncConsent get() = engine.hasSyncConsent

    /**
     * Schreibt `settings.sync.enabled` am Auth-Service und setzt die
     * Sync-Zustimmung an [engine] erst nach bestaetigtem Erfolg.
     */
    suspend fun setSyncConsentAndPersist(enabled: Boolean) {
        // Throws IllegalStateException when no token is present. Unlike PagetaApi, this uses
        // currentAccessToken rather than freshAccessToken.
        val token = auth.currentAccessToken() ?: error("nicht eingeloggt")
        val response =
            http.patch("$AUTH_URL/api/v1/settings/app/pageta") {
                header(HttpHeaders.Authorization, "Bearer $token")
                contentType(ContentType.Application.Json)
                // The Boolean is inserted as the literal true or false, e.g.
                // {"sync":{"enabled":true}}, so no escaping is needed.
                setBody("""{"sync":{"enabled":$enabled}}""")
            }
        // On a non-2xx status this throws IllegalStateException with the status code. Because it
        // throws first, setSyncConsent is never reached and the engine keeps its old consent.
        check(response.status.isSuccess()) {
            "settings PATCH fehlgeschlagen: ${response.status.value}"
        }
        engine.setSyncConsent(enabled)
    }

    companion object {
        /**
         * These are getters, not constants: each access rereads the system property. A property
         * set before use overrides the default.
         */
        val AUTH_URL: String get() = System.getProperty("pageta.authUrl") ?: "https://auth.platform.example"
        val SYNC_URL: String get() = System.getProperty("pageta.syncUrl") ?: "https://sync.platform.example"
        val API_URL: String get() = System.getProperty("pageta.apiUrl") ?: "https://api.reader.example"
    }
}
