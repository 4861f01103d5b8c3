/*
 * UI tests for the article list, reader, highlights tab and settings screens, built on
 * PagetaUiTest. Articles are usually saved through the repository, and the test then drives the
 * screen by text or content description. Afterwards it checks the repository, the screen or the
 * test servers.
 */
package ev.mana.pageta.android.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import ev.mana.pageta.android.TestStubs
import ev.mana.pageta.android.domain.ArticleStatus
import ev.mana.pageta.android.domain.HighlightColor
import ev.mana.pageta.android.i18n.PagetaStrings
import ev.mana.tokens.ManaTheme
import ev.mana.ui.ManaThemeMode
import ev.mana.ui.ManaThemeStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ScreensTest : PagetaUiTest() {
    /**
     * The opposite of waitFor: it waits until no node shows the text.
     */
    private fun gone(text: String) = waitUntil { ui.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** A highlighted paragraph is drawn in its own dark text colour. */
    private fun shownHighlighted(text: String): Boolean {
        // The GetTextLayoutResult action fills the list, and `single` expects exactly one text
        // layout for the node.
        val layouts = mutableListOf<TextLayoutResult>()
        ui.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action?.invoke(layouts)
        return layouts.single().layoutInput.style.color == Color(0xFF2F2723)
    }

    /**
     * Every settings test starts a new launch, opens settings through the "Einstellungen" icon and
     * then picks the row.
     */
    private fun openSettings(row: String) {
        launch()
        clickIcon("Einstellungen")
        click(row)
    }

    @Test
    fun listSectionsFiltersSearchAndHints() {
        val scenario = launch()
        // The empty-list title confirms the list loaded before any article exists.
        waitFor(PagetaStrings.listEmptyTitle)
        // The result is Beta as favourite, Gamma finished and Alpha plain, all saved today.
        val fav = save("Beta")
        runBlocking {
            repo.updateArticle(fav.id, isFavorite = true)
            repo.updateArticle(save("Gamma").id, status = ArticleStatus.FINISHED)
        }
        save("Alpha")
        // Back to the list after a pause reloads it.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // All three were saved today, so they fall under the "Heute" section.
        waitFor("Heute")
        click(PagetaStrings.filterFavorites)
        gone("Alpha")
        ui.onNodeWithText("Beta").assertExists()
        click(PagetaStrings.filterFinished)
        gone("Beta")
        ui.onNodeWithText("Gamma").assertExists()
        click(PagetaStrings.filterAll)
        clickIcon(PagetaStrings.actionSearch)
        // The search matches "Gamma" from "gam", so case does not decide the match.
        ui.onNodeWithText(PagetaStrings.searchPlaceholder).performTextInput("gam")
        gone("Alpha")
        ui.onNodeWithText("Gamma").assertExists()
        // The field now shows "gam", and typing appends "x", so "gamx" gives the no-hits state.
        ui.onNodeWithText("gam").performTextInput("x")
        waitFor(PagetaStrings.searchNoHitsTitle)
    }

    @Test
    fun rowLongPressFavoursSwipeChangesStatusTapOpens() {
        val a = save("Alpha")
        launch()
        waitFor("Alpha")
        // A long press makes the row a favourite, a swipe right marks it finished, and a tap opens
        // the reader.
        ui.onNodeWithText("Alpha").performTouchInput { longClick() }
        waitUntil { article(a.id)!!.isFavorite }
        ui.onNodeWithText("Alpha").performTouchInput { swipeRight() }
        waitUntil { article(a.id)!!.status == ArticleStatus.FINISHED }
        click("Alpha")
        waitFor("Erster Absatz.")
    }

    @Test
    fun readerReadsHighlightsFinishesDismissesAndDeletes() {
        // "probable_consent_wall" is the warning value the extraction service also produces, and
        // the reader shows it as its consent-wall text.
        val a = save("Lesestück", warning = "probable_consent_wall")
        launch()
        click("Lesestück")
        // Opening an article sets its status to READING.
        waitUntil { article(a.id)!!.status == ArticleStatus.READING }
        click(PagetaStrings.readerWarningDismiss)
        gone(PagetaStrings.readerWarningConsentWall)
        assertEquals(null, article(a.id)!!.warning)
        // A long press toggles: the second one finds the highlight shown and removes it.
        for (on in listOf(true, false)) {
            ui.onNodeWithText("Erster Absatz.").performTouchInput { longClick() }
            waitUntil { shownHighlighted("Erster Absatz.") == on }
            assertEquals(if (on) listOf("Erster Absatz.") else emptyList<String>(), runBlocking { repo.listHighlights(a.id) }.map { it.text })
        }
        click(PagetaStrings.contextmenuMarkRead)
        // Mark read sets FINISHED and progress 1.0 together.
        waitUntil { article(a.id)!!.let { it.status == ArticleStatus.FINISHED && it.readingProgress == 1.0 } }
        clickIcon("Delete")
        waitUntil { article(a.id) == null }
        // After deleting, the reader returns to the list.
        waitFor(PagetaStrings.screenArticlesTitle)
    }

    @Test
    fun readerReopensWhereTheReadingStopped() {
        // Header, spacer, 40 paragraphs and the bottom spacer: 43 items, 20 of them up to the last
        // visible one.
        val a = save("Lang", content = (1..40).joinToString("\n") { "Absatz $it." })
        // 20 of 43 items is about 0.465.
        runBlocking { repo.updateArticle(a.id, status = ArticleStatus.READING, readingProgress = 20.0 / 43) }
        launch()
        click("Lang")
        // The paragraph of the 20th item is the last one on screen again.
        waitFor("Absatz 18.")
        assertEquals(0, ui.onAllNodesWithText("Absatz 19.").fetchSemanticsNodes().size)
        // Only a progress that holds for 900 ms is saved; a write would land in the meantime.
        ui.mainClock.advanceTimeBy(2_000)
        // Compose's clock is virtual, and the sleep gives work running in real time the chance to
        // write.
        Thread.sleep(1_000)
        ui.waitForIdle()
        // With a delta of 0.0, the stored progress must be exactly the value set before opening.
        assertEquals(20.0 / 43, article(a.id)!!.readingProgress, 0.0)
    }

    @Test
    fun highlightTapOpensItsArticle() {
        val a = save("Quelle", content = "Markiert.\nDanach.")
        runBlocking { repo.addHighlight(a.id, "Markiert.", HighlightColor.YELLOW) }
        launch()
        click(PagetaStrings.tabHighlights)
        // The highlights tab shows the text inside „…" quotes, and tapping it opens the article at
        // its following paragraph.
        click("„Markiert.\"")
        waitFor("Danach.")
    }

    @Test
    fun signInShowsItsErrorOrTheAccountsSyncConsent() {
        TestStubs.stubs.auth.addUser("leser@test.de", "richtig")
        // Sync switched on at another device.
        runBlocking {
            app.container.auth.signIn("leser@test.de", "richtig")
            app.container.setSyncConsentAndPersist(true)
            app.container.engine.signOut()
            app.container.auth.signOut(true)
        }
        openSettings("Konto")
        ui.onNodeWithText("E-Mail").performTextInput("leser@test.de")
        ui.onNodeWithText("Passwort").performTextInput("falsch")
        click(PagetaStrings.settingsSignIn)
        // The wrong password shows the failure text with the server's message.
        waitFor(PagetaStrings.settingsFailed("Ungültige Anmeldedaten"))
        ui.onNodeWithText("Passwort").performTextReplacement("richtig")
        click(PagetaStrings.settingsSignIn)
        // After a successful sign-in, a switched-on toggle shows the consent stored on the
        // account.
        waitUntil { ui.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun appearanceModeIsKeptAndOtherWorldsStayLocked() {
        openSettings("Aussehen")
        click("Dunkel")
        // Picking another theme leaves tokenId at PAPER, while the DARK mode is kept.
        click(ManaTheme.FOREST.label)
        // A new store reads what was persisted under "pageta", with PAPER as its default.
        val kept = ManaThemeStore(app, "pageta", ManaTheme.PAPER.id)
        assertEquals(listOf(ManaThemeMode.DARK, ManaTheme.PAPER.id), listOf(kept.mode.value, kept.tokenId.value))
    }

    @Test
    fun feedbackIsSentButNotWhenEmpty() {
        openSettings("Feedback")
        // Sending stays disabled while the message is empty.
        ui.onNodeWithText("Senden").assertIsNotEnabled()
        // nanoTime makes the message unique, so the check finds this test's feedback among that of
        // earlier tests.
        val text = "Bitte Lesezeichen ${System.nanoTime()}"
        ui.onNodeWithText("Wünsche & Fehler melden").performTextInput(text)
        click("Senden")
        waitUntil { TestStubs.stubs.auth.feedback.any { it.message == text } }
    }

    @Test
    fun aboutOpensItsCredits() {
        openSettings("Über pageta")
        click("Danke & Transparenz")
        // The credits page lists "Jetpack Compose".
        waitFor("Jetpack Compose")
    }
}
