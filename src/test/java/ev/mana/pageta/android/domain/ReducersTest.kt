/*
 * Folds hand-built event lists through Reducers.replayArticle and Reducers.replayHighlight and
 * checks the resulting state. One test covers resave after deletion, the first finish time and
 * warnings. Another checks skipping of unknown or undecodable events, and the last covers a
 * highlight's edits, deletion and revival. Events are ordered by both list position and timestamp,
 * since each one made is a day later than the one before.
 */
package ev.mana.pageta.android.domain

import ev.mana.eventsync.core.EventEnvelope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class ReducersTest {
    /**
     * A counter shared by every `ev` call in one test instance gives distinct ids and rising
     * times.
     */
    private var n = 0

    /**
     * `++n` runs first, so the first event is "e1" at "2025-01-11T00:00:00Z" and the second "e2"
     * at "2025-01-12T00:00:00Z". "u1" is expected to become the state's userId.
     */
    private fun ev(type: String, payload: String = "{}") = EventEnvelope(
        "e${++n}", "x", type, pagetaJson.parseToJsonElement(payload), "2025-01-${10 + n}T00:00:00Z", "u1",
    )

    /**
     * This is a complete ArticleSaved payload. Its "tags" are not expected in the state, which
     * keeps an empty tag list.
     */
    private fun saved() = ev(
        "ArticleSaved",
        """{"articleId":"a","originalUrl":"https://x.org","urlHash":"h","title":"T","content":"c","tags":["t"]}""",
    )

    private fun status(s: String) = ev("ArticleStatusChanged", """{"articleId":"a","newStatus":"$s"}""")

    @Test
    fun saveResetsAndRevivesAndFirstFinishKeepsReadAt() {
        val finished = status("finished")
        val favourite = ev("ArticleFavoriteToggled", """{"articleId":"a","isFavorite":true}""")
        // The second finish after "reading" keeps the readAt of the first finish. ArticleDeleted
        // marks the state with deletedAt instead of discarding it.
        val s = Reducers.replayArticle(
            listOf(
                saved(), favourite, finished,
                status("reading"), status("finished"), ev("ArticleDeleted"),
            ),
        )!!
        assertEquals(
            listOf(ArticleStatus.FINISHED, true, finished.occurredAt),
            listOf(s.status, s.isFavorite, s.readAt),
        )
        assertNotNull(s.deletedAt)
        // A save after a deletion resets status, favourite, readAt, deletedAt and tags.
        val again = Reducers.replayArticle(listOf(saved(), favourite, finished, ev("ArticleDeleted"), saved()))!!
        assertEquals(listOf(ArticleStatus.UNREAD, false, null, null, emptyList<String>(), "u1"),
            listOf(again.status, again.isFavorite, again.readAt, again.deletedAt, again.tags, again.userId))
    }

    @Test
    fun warningSurvivesEnrichmentWithoutOneUntilCleared() {
        val enriched = ev("ArticleEnriched", """{"articleId":"a","title":"Neu","content":"Text"}""")
        val flagged = ev("ArticleWarningFlagged", """{"articleId":"a","warning":"Paywall"}""")
        // Enrichment without a warning leaves the flagged one in place, and only
        // ArticleWarningCleared removes it.
        val s = Reducers.replayArticle(listOf(saved(), flagged, enriched))!!
        assertEquals(listOf("Neu", "Text", "Paywall"), listOf(s.title, s.content, s.warning))
        assertNull(Reducers.replayArticle(listOf(saved(), flagged, ev("ArticleWarningCleared")))!!.warning)
    }

    @Test
    fun unknownOrUndecodableEventsAreSkipped() {
        // No events give no state. An ArticleSaved missing required fields is skipped, and a
        // status change with no save before it gives no state either.
        assertNull(Reducers.replayArticle(emptyList()))
        assertNull(Reducers.replayArticle(listOf(ev("ArticleSaved", """{"articleId":"a"}"""), status("finished"))))
        // An unknown type, an unknown status value and an ArticleTagsSet without tags are each
        // skipped, leaving the saved state unchanged.
        val s = Reducers.replayArticle(listOf(saved(), ev("Unbekannt"), status("verloren"), ev("ArticleTagsSet")))!!
        assertEquals(listOf(ArticleStatus.UNREAD, emptyList<String>()), listOf(s.status, s.tags))
    }

    @Test
    fun highlightIsColouredNotedDeletedAndRevived() {
        val created = ev("HighlightCreated", """{"highlightId":"h","articleId":"a","text":"Satz","color":"yellow"}""")
        val h = Reducers.replayHighlight(
            listOf(
                created, ev("HighlightColorChanged", """{"highlightId":"h","newColor":"blue"}"""),
                ev("HighlightNoteUpdated", """{"highlightId":"h","newNote":"N"}"""), ev("HighlightDeleted"),
            ),
        )!!
        assertEquals(listOf("Satz", HighlightColor.BLUE, "N", "a"), listOf(h.text, h.color, h.note, h.articleId))
        assertNotNull(h.deletedAt)
        // A HighlightCreated after a HighlightDeleted yields a live highlight.
        assertNull(Reducers.replayHighlight(listOf(ev("HighlightDeleted"), created))!!.deletedAt)
    }
}
