/*
 * Tests the container's auth, consent, extraction, feedback and theme-pass clients against the
 * TestStubs services, inside the application Robolectric builds. Each signIn registers a new,
 * uniquely named user, so earlier tests leave no state that matters. The restart cases build a
 * fresh AuthClient or AppContainer over the same preferences to check what persists.
 */
package ev.mana.core

import com.sun.net.httpserver.HttpServer
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus
import ev.mana.core.net.manaHttpClient
import ev.mana.eventsync.engine.fetchSyncConsent
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.TestStubs
import ev.mana.pageta.android.data.PagetaApiError
import ev.mana.pageta.android.di.AppContainer
import ev.mana.tokens.ManaTheme
import ev.mana.ui.ManaTokenStore
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

/** The mana core clients as PagetaApp's container builds them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ContainerServicesTest {
    /**
     * These are getters, so each use reads the current application and its container.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PagetaApp
    private val c get() = app.container
    private val stubs get() = TestStubs.stubs
    /**
     * A separate client for calls the container does not make itself, such as the restarted
     * AuthClient and the consent fetch.
     */
    private val http = manaHttpClient(OkHttp.create())

    private suspend fun signIn(twoFactor: Boolean = false, password: String = "pw"): AuthStatus {
        // nanoTime makes each address new, so every call registers a fresh user.
        val mail = "u${System.nanoTime()}@test.de"
        stubs.auth.addUser(mail, "pw", twoFactor)
        // The user is always registered with password pw, so passing any other password makes the
        // sign-in fail.
        return c.auth.signIn(mail, password)
    }

    @Test
    fun signInRefusesKnowsTwoFactorAndOutlivesRestart() = runBlocking {
        // A wrong password gives Failed carrying the service's error message.
        assertEquals("Ungültige Anmeldedaten", (signIn(password = "falsch") as AuthStatus.Failed).error.message)
        assertEquals(AuthStatus.TwoFactorRequired, signIn(twoFactor = true))
        val signedIn = signIn()
        assertTrue(signedIn is AuthStatus.SignedIn)
        // A new client reads the same stored tokens; after bootstrap it must report the exact
        // SignedIn status from before.
        val restarted = AuthClient(http, stubs.authUrl, ManaTokenStore(app))
        restarted.bootstrap()
        assertEquals(signedIn, restarted.status.value)
    }

    @Test
    fun syncConsentIsStoredAtTheAuthService() = runBlocking {
        signIn()
        // This sets consent in the container and sends it to the auth service; the fetch below
        // checks the service side.
        c.setSyncConsentAndPersist(true)
        assertTrue(c.hasSyncConsent)
        assertTrue(fetchSyncConsent(http, stubs.authUrl, "pageta", c.auth.currentAccessToken()!!))
    }

    @Test
    fun extractPreviewOfALocalPageAndErrorStatus() = runBlocking {
        val html = "<html><head><title>Titel</title></head><body><article><p>Eins zwei drei.</p><p>Vier.</p></article></body></html>"
        // Port 0 lets the system pick a free port, which is read back from address.port.
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        page.createContext("/") { ex ->
            val body = html.toByteArray()
            // Only /a exists; every other path gets 404 with the same body.
            ex.sendResponseHeaders(if (ex.requestURI.path == "/a") 200 else 404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        page.start()
        val base = "http://127.0.0.1:${page.address.port}"
        try {
            val preview = c.api.extractPreview("$base/a")
            // Paragraphs are joined by a newline, and the word count is 3 + 1 = 4.
            assertEquals(listOf("Titel", "Eins zwei drei.\nVier.", 4), listOf(preview.title, preview.content, preview.wordCount))
            // A 404 page must surface as PagetaApiError rather than as an empty preview.
            assertTrue(runCatching { c.api.extractPreview("$base/b") }.exceptionOrNull() is PagetaApiError)
        } finally {
            page.stop(0)
        }
    }

    @Test
    fun feedbackArrives() = runBlocking {
        c.feedback.send("Schön ruhig")
        // Checks that the message arrived tagged with the pageta app id.
        assertTrue(stubs.auth.feedback.any { it.message == "Schön ruhig" && it.appId == "pageta" })
    }

    @Test
    fun themePassOnlyWhenGranted() = runBlocking {
        // Runs once without the pass and once with it, each time for a new user.
        for (granted in listOf(false, true)) {
            signIn()
            if (granted) stubs.auth.grantThemePass(c.auth.currentSubject()!!)
            // A restart: the container built anew asks for the pass with the stored tokens.
            val job = Job()
            val restarted = AppContainer(app, CoroutineScope(job + Dispatchers.Default))
            // complete lets the job finish once its children do, and join waits for that. The work
            // the container launched in this scope, including the pass check, is therefore done
            // before the assertion.
            job.complete()
            job.join()
            // setToken succeeds only when FOREST is unlocked, so it returns true exactly when the
            // pass was granted.
            assertEquals(granted, restarted.themeStore.setToken(ManaTheme.FOREST.id))
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun pointAppAtStubs() {
            // Reading the property creates the stubs before any test runs.
            TestStubs.stubs
        }
    }
}
