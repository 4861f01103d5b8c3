/*
 * Base for the Compose UI tests. `launch` starts MainActivity through ActivityScenario, normally
 * with onboarding marked finished. The scenario is remembered so it can be closed after each test.
 * The helpers save articles and sign in through the repository and container, and they wait for a
 * text or content description before clicking it, with a 10 s limit.
 */
package ev.mana.pageta.android.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ev.mana.pageta.android.MainActivity
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.TestStubs
import ev.mana.pageta.android.data.ArticleExtractPreview
import ev.mana.pageta.android.domain.ArticleState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity as the app starts it, on a fresh PagetaApp per test, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
abstract class PagetaUiTest {
    /**
     * An empty rule, because ActivityScenario launches the activity and the rule only finds the
     * Compose content it shows.
     */
    @get:Rule
    val ui = createEmptyComposeRule()

    /**
     * Robolectric builds a fresh PagetaApp per test, so this getter always refers to the current
     * one.
     */
    val app: PagetaApp get() = ApplicationProvider.getApplicationContext()
    val repo get() = app.container.repo

    private var scenario: ActivityScenario<MainActivity>? = null

    fun launch(onboarded: Boolean = true, intent: Intent = Intent(app, MainActivity::class.java)): ActivityScenario<MainActivity> {
        // Finishing the onboarding before launch makes the activity open on the list. With
        // onboarded = false the store is left as it is.
        if (onboarded) app.container.onboarding.finish()
        return ActivityScenario.launch<MainActivity>(intent).also { scenario = it }
    }

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * The URL is built from the title, so each distinct title gives its own article.
     */
    fun save(title: String, content: String = "Erster Absatz.\nZweiter Absatz.", warning: String? = null): ArticleState =
        runBlocking {
            repo.saveArticle("https://example.org/$title", ArticleExtractPreview(title, content = content, siteName = "example.org", warning = warning))!!
        }

    fun article(id: String) = runBlocking { repo.getArticle(id) }

    /**
     * Each call registers a new address, made unique by nanoTime, always with password "pw". The
     * `password` argument is what gets sent at sign-in.
     */
    fun signIn(password: String = "pw") = runBlocking {
        val mail = "u${System.nanoTime()}@test.de"
        TestStubs.stubs.auth.addUser(mail, "pw")
        app.container.auth.signIn(mail, password)
    }

    /**
     * When the condition stays false for 10 s, ui.waitUntil throws and the test fails.
     */
    fun waitUntil(condition: () -> Boolean) = ui.waitUntil(timeoutMillis = 10_000, condition = condition)

    /**
     * onAllNodesWithText yields an empty list while the text is missing, so polling does not
     * throw.
     */
    fun waitFor(text: String) = waitUntil { ui.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The wait comes first because onNodeWithText fails while the node is absent.
     */
    fun click(text: String) {
        waitFor(text)
        ui.onNodeWithText(text).performClick()
    }

    fun clickIcon(description: String) {
        waitUntil { ui.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithContentDescription(description).performClick()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun pointAtStubs() {
            TestStubs.stubs
        }
    }
}
