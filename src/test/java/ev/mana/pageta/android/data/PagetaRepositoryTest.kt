/*
 * Exercises the app container's PagetaRepository through the article lifecycle and the highlight
 * lifecycle. It checks what the repository normalises: duplicate URLs, tag spelling, blank notes
 * and stub titles. It also checks how deletion affects later saves and highlight lists.
 */
package ev.mana.pageta.android.data

import androidx.test.core.app.ApplicationProvider
import ev.mana.pageta.android.PagetaApp
import ev.mana.pageta.android.TestStubs
import ev.mana.pageta.android.domain.ArticleStatus
import ev.mana.pageta.android.domain.HighlightColor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagetaRepositoryTest {
    /**
     * A getter, so each access reads the container of the current test's application, which
     * Robolectric builds anew for every test.
     */
    private val repo get() = ApplicationProvider.getApplicationContext<PagetaApp>().container.repo
    /**
     * The byline is expected to become the article's author, and the warning is kept as given.
     */
    private val preview =
        ArticleExtractPreview(title = "Titel", content = "Absatz", byline = "Ann", warning = "Paywall")

    @Test
    fun articleIsSavedUpdatedDeletedAndSavedAgain() = runBlocking {
        val a = repo.saveArticle("https://example.org/a", preview)!!
        assertEquals(listOf("Titel", "Ann", "Paywall"), listOf(a.title, a.author, a.warning))
        // Saving the same URL again returns the existing article instead of a second one.
        assertEquals(a.id, repo.saveArticle("https://example.org/a", preview)!!.id)
        // Setting FINISHED also sets readAt, which is checked further down.
        repo.updateArticle(a.id, ArticleStatus.FINISHED, isFavorite = true, readingProgress = 1.0, userNote = "Notiz")
        // Tags are trimmed, lowercased and deduplicated, and blank ones are dropped, so " News ",
        // "news" and " " become ["news"].
        repo.setArticleTags(a.id, listOf(" News ", "news", " "))
        // Dismissing clears the warning to null.
        repo.dismissWarning(a.id)
        val s = repo.getArticle(a.id)!!
        assertEquals(listOf(ArticleStatus.FINISHED, true, 1.0, "Notiz", listOf("news"), null),
            listOf(s.status, s.isFavorite, s.readingProgress, s.userNote, s.tags, s.warning))
        assertNotNull(s.readAt)
        assertEquals(listOf(a.id), repo.listArticles(ArticleStatus.FINISHED).map { it.id })

        val stub = repo.saveArticleStub("https://www.example.org/b")!!
        assertEquals("example.org", stub.title)
        // A stub waits for enrichment, and enrichArticle takes it off that list.
        assertEquals(listOf(stub.id), repo.articlesNeedingEnrichment().map { it.id })
        repo.enrichArticle(stub.id, preview)
        assertTrue(repo.articlesNeedingEnrichment().isEmpty())

        repo.deleteArticle(a.id)
        assertNull(repo.getArticle(a.id))
        val again = repo.saveArticle("https://example.org/a", preview)!!
        // After a deletion, the same URL gets a new id rather than the old one.
        assertNotEquals(a.id, again.id)
        // The list holds the newest first and leaves out the deleted article.
        assertEquals(listOf(again.id, stub.id), repo.listArticles().map { it.id })
    }

    @Test
    fun highlightsAreColouredNotedDeletedAndListedWithTheirArticle() = runBlocking {
        val a = repo.saveArticleStub("https://example.org/h")!!
        repo.addHighlight(a.id, "Satz", HighlightColor.YELLOW)
        // The test reads the highlight's id back, since addHighlight is not used for it here.
        val id = repo.listHighlights(a.id).single().id
        repo.setHighlightColor(id, HighlightColor.BLUE)
        // The note is trimmed, so "  Randnotiz " is stored as "Randnotiz", and a blank note is
        // stored as null.
        repo.setHighlightNote(id, "  Randnotiz ")
        // Each entry of the full list pairs a highlight with its article.
        val all = repo.listAllHighlights().single()
        assertEquals(listOf("Satz", HighlightColor.BLUE, "Randnotiz", a.id),
            listOf(all.highlight.text, all.highlight.color, all.highlight.note, all.article.id))
        repo.setHighlightNote(id, " ")
        assertNull(repo.listHighlights(a.id).single().note)
        repo.deleteHighlight(id)
        assertTrue(repo.listHighlights(a.id).isEmpty())
        // A highlight whose article is deleted drops out of the full list.
        repo.addHighlight(a.id, "Rest", HighlightColor.PINK)
        repo.deleteArticle(a.id)
        assertTrue(repo.listAllHighlights().isEmpty())
    }

    companion object {
        /** The app's URLs must point at the stand-ins before PagetaApp is built. */
        @JvmStatic
        @BeforeClass
        fun pointAppAtStubs() {
            TestStubs.stubs
        }
    }
}
