/*
 * UI tests of MainActivity built on PagetaUiTest. They cover the start screen with its tabs, a
 * two-page onboarding that appears only until it has been finished, and a URL shared into the app.
 * That URL is saved at once as an empty article and filled from the page after sign-in.
 */
package ev.mana.pageta.android

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import com.sun.net.httpserver.HttpServer
import ev.mana.pageta.android.i18n.PagetaStrings
import ev.mana.pageta.android.ui.PagetaUiTest
import ev.mana.ui.ManaOnboardingStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress

class MainActivityTest : PagetaUiTest() {
    @Test
    fun startShowsTheListWithItsTabs() {
        launch()
        waitFor(PagetaStrings.screenArticlesTitle)
        ui.onNodeWithText(PagetaStrings.tabArticles).assertExists()
        ui.onNodeWithText(PagetaStrings.tabHighlights).assertExists()
    }

    @Test
    fun onboardingShowsTwoPagesOnceOnly() {
        // With onboarded = false, the onboarding store is left unfinished, so the onboarding pages
        // appear first.
        val scenario = launch(onboarded = false)
        click("Weiter")
        click("Los geht's")
        waitFor(PagetaStrings.screenArticlesTitle)
        assertTrue(ManaOnboardingStore(app, "pageta-onboarding").finished.value)
        // Recreating the activity checks that the finished flag persisted in the
        // "pageta-onboarding" store, so the first onboarding page stays away.
        scenario.recreate()
        waitFor(PagetaStrings.screenArticlesTitle)
        ui.onNodeWithText("Dein Leseplatz").assertDoesNotExist()
    }

    @Test
    fun sharedUrlIsSavedAtOnceAndFilledOnceSignedIn() {
        val html = "<html><head><title>Ruhig lesen</title></head><body><p>Ein Absatz.</p></body></html>".toByteArray()
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        page.createContext("/") { ex ->
            ex.sendResponseHeaders(200, html.size.toLong())
            ex.responseBody.use { it.write(html) }
        }
        page.start()
        try {
            val url = "http://127.0.0.1:${page.address.port}/a"
            // The shared text surrounds the URL with other words and spaces, and the app has to
            // pick out the URL itself.
            launch(intent = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, " Schau: $url "))
            // The success toast names the host of the shared URL.
            waitFor(PagetaStrings.saveToastSuccess("127.0.0.1"))
            val saved = runBlocking { repo.listArticles() }.single()
            // Before sign-in the article holds only the URL with empty content, and the pending
            // shared URL is already consumed.
            assertEquals(listOf(url, ""), listOf(saved.originalUrl, saved.content))
            assertNull(app.pendingSharedUrl.value)
            signIn()
            // Once signed in, the article is filled from the extraction service, which fetches
            // this local page. Its <title> becomes the title and its single <p> the content.
            waitFor("Ruhig lesen")
            assertEquals("Ein Absatz.", article(saved.id)!!.content)
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            page.stop(0)
        }
    }
}
