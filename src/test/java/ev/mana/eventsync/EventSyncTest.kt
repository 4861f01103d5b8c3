/*
 * Runs several devices of one user against the test servers to check sync end to end. The app's
 * own container acts as the first device, and `device` builds further ones, each with its own Room
 * database file, token store and HTTP client, all signed in to the same account. The tests cover
 * adoption of local events at sign-in, consent gating, WebSocket delivery, polling, sign-out,
 * payload encryption and scope shredding. All engines share `scope`, which tearDown cancels. Waits
 * go through `eventually` rather than fixed sleeps, except where the test checks that something
 * does not arrive.
 */
package ev.mana.eventsync

import androidx.test.core.app.ApplicationProvider
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.StoredTokens
import ev.mana.core.auth.TokenStore
import ev.mana.core.net.manaHttpClient
import ev.mana.eventsync.engine.EventSyncConfig
import ev.mana.eventsync.engine.EventSyncEngine
import ev.mana.eventsync.engine.createEventSyncEngine
import ev.mana.eventsync.room.RoomEventStore
import ev.mana.eventsync.room.createEventSyncDatabase
import ev.mana.eventsync.transport.KtorSyncWebSocket
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.TestStubs
import ev.mana.pageta.android.data.PagetaRepository
import ev.mana.pageta.android.di.AppContainer
import ev.mana.pageta.android.domain.HighlightColor
import io.ktor.client.engine.okhttp.OkHttp
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventSyncTest {
    /**
     * Reading `stubs` points the app's URLs at the test servers again each time.
     */
    private val stubs = TestStubs.stubs
    private val app = ApplicationProvider.getApplicationContext<PagetaApp>()
    /**
     * Handed to every engine and WebSocket. SupervisorJob keeps one failing child from cancelling
     * the others, and tearDown cancels the whole scope so background sync ends with the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * A random address per test instance gives each test a fresh account, so the server's event
     * log for `userId` starts empty.
     */
    private val email = "${UUID.randomUUID()}@example.org"
    private val userId = stubs.auth.addUser(email, "pw")

    @After
    fun tearDown() = scope.cancel()

    /** Another device of the user: its own database and tokens, joined as AppContainer joins it. */
    private suspend fun device(db: String, config: EventSyncConfig): Pair<EventSyncEngine, PagetaRepository> {
        val http = manaHttpClient(OkHttp.create())
        // The token store only lives in this object, so each device's tokens are separate from the
        // app container's and from every other device's.
        val auth = AuthClient(http, AppContainer.AUTH_URL, object : TokenStore {
            var tokens: StoredTokens? = null
            override fun load() = tokens
            override fun save(tokens: StoredTokens?) { this.tokens = tokens }
        })
        // The device signs in before its engine is created, so the engine can reach the account
        // from its first sync on.
        auth.signIn(email, "pw")
        // The factory receives the same auth client and scope. It is only relevant when the config
        // enables the WebSocket.
        val engine = createEventSyncEngine(
            config, auth, RoomEventStore(createEventSyncDatabase(app, db).dao()), http, scope,
            webSocketFactory = { KtorSyncWebSocket(AppContainer.SYNC_URL, "pageta", auth, scope, it) },
        )
        // The engine is started here, so callers get a running engine, and the repository wraps
        // that same engine.
        engine.start()
        return engine to PagetaRepository(engine)
    }

    /**
     * Turning the WebSocket on also turns requireSyncConsent on, so only the WebSocket device
     * waits for consent. A one-second poll keeps `eventually` short. The scopeResolver puts
     * "HighlightCreated" into "highlights" and every other type, such as "ArticleSaved", into
     * "articles", which is what lets shredScope("articles") spare highlights.
     */
    private fun config(webSocket: Boolean = false, encryption: Boolean = false) = EventSyncConfig(
        appId = "pageta", syncUrl = AppContainer.SYNC_URL, authBaseUrl = AppContainer.AUTH_URL,
        enableWebSocket = webSocket, requireSyncConsent = webSocket, pollIntervalSeconds = 1,
        enableEncryption = encryption, scopeResolver = { if (it.startsWith("Highlight")) "highlights" else "articles" },
    )

    /**
     * Re-checks every 100 ms. After 15 s withTimeout throws and fails the test.
     */
    private suspend fun eventually(check: suspend () -> Boolean) = withTimeout(15_000) {
        while (!check()) delay(100)
    }

    @Test
    fun signInAdoptsLocalEventsAndSyncsWithConsentByWebSocket() = runBlocking {
        val c = app.container
        // The container is still signed out here, so the article is only a local event with no
        // user.
        val article = c.repo.saveArticleStub("https://example.org/lokal")!!
        c.auth.signIn(email, "pw")
        // Signing the engine in after the auth client assigns that one local event to the user, so
        // the expected count is 1.
        assertEquals(1, c.engine.signIn(userId).rewrittenEvents)
        c.engine.syncNow()
        // Without consent, syncNow uploads nothing for this user.
        assertTrue(stubs.sync.eventsOf("pageta", userId).isEmpty())
        c.setSyncConsentAndPersist(true)
        // Device B requires consent as well, so the article only reaches it once the consent set
        // by the app container applies there too.
        val (_, b) = device("b.db", config(webSocket = true))
        eventually { b.getArticle(article.id) != null }
        // A later change must also arrive, not just the first sync.
        c.repo.updateArticle(article.id, isFavorite = true)
        eventually { b.getArticle(article.id)?.isFavorite == true }
    }

    @Test
    fun pollBringsEventsAndSignOutStopsSync() = runBlocking {
        // Neither device requires consent here, and both poll every second.
        val (a, repoA) = device("a.db", config())
        val (_, repoB) = device("b.db", config())
        val article = repoA.saveArticleStub("https://example.org/poll")!!
        eventually { repoB.getArticle(article.id) != null }
        // After signOut, A's next article stays local. The 2 s wait covers two of B's poll
        // intervals, so B keeps 1 article while A has 2.
        a.signOut()
        repoA.saveArticleStub("https://example.org/offline")
        a.syncNow()
        delay(2_000)
        assertEquals(listOf(1, 2), listOf(repoB.listArticles().size, repoA.listArticles().size))
    }

    @Test
    fun payloadsTravelEncryptedAndAShreddedScopeCannotBeRead() = runBlocking {
        val (a, repoA) = device("a.db", config(encryption = true))
        val (b, repoB) = device("b.db", config(encryption = true))
        val article = repoA.saveArticleStub("https://example.org/geheim")!!
        repoA.addHighlight(article.id, "Geheimer Satz", HighlightColor.GREEN)
        a.syncNow()
        // The URL and the highlight text both contain "geheim" in some case, so any plain payload
        // would show up in this string.
        val atService = stubs.sync.eventsOf("pageta", userId).toString()
        assertFalse(atService.contains("geheim", ignoreCase = true))
        // B can only decrypt if the key material reached it through sync.
        b.syncNow()
        assertEquals("Geheimer Satz", repoB.listAllHighlights().single().highlight.text)

        // Shredding "articles" removes the article locally on A. A new device C then finds no
        // article, while the highlight, in scope "highlights", still decrypts and stays reachable
        // by its article id.
        a.shredScope("articles")
        assertNull(repoA.getArticle(article.id))
        val (c, repoC) = device("c.db", config(encryption = true))
        c.syncNow()
        assertTrue(repoC.listArticles().isEmpty())
        assertEquals("Geheimer Satz", repoC.listHighlights(article.id).single().text)
    }

    companion object {
        /** The app's URLs must point at the stand-ins before PagetaApp is built. */
        @JvmStatic
        @BeforeClass
        fun pointAppAtStubs() {
            // The read alone does the work, because the getter of `stubs` re-points the app's
            // URLs.
            TestStubs.stubs
        }
    }
}
