/*
 * Folds an ordered list of event envelopes into the current state of one article or one highlight.
 * Each replay function starts from a default state and passes it through its private apply
 * function once per event. The apply function copies the state and switches on the event type
 * string. It decodes the typed payload with the shared decode helper, which uses pagetaJson, and
 * writes the payload's fields onto the copy. If the id is empty after the fold, the replay returns
 * null instead of a state.
 */
package ev.mana.pageta.android.domain

import ev.mana.eventsync.core.EventEnvelope
import kotlinx.serialization.json.decodeFromJsonElement

// ---------------------------------------------------------------------------
// Reducers — pure functions that fold an event stream into the current
// domain state. No I/O, no clock, no randomness. The same input stream
// produces the same output state every time.
//
//   1. Reducers never mutate their input. Each step works on a copy of the
//      previous state.
//   2. Unknown event types and payloads that fail to decode are skipped.
//   3. Events are folded in the order given (the caller is responsible for
//      sorting).
// ---------------------------------------------------------------------------

object Reducers {

    /** Decodes the event payload, or returns null if it doesn't parse. */
    private inline fun <reified T> EventEnvelope.decode(): T? =
        runCatching { pagetaJson.decodeFromJsonElement<T>(payload) }.getOrNull()

    /** Replay a stream of article events into the article's current state. */
    fun replayArticle(events: List<EventEnvelope>): ArticleState? {
        // An empty list returns null before any state is built.
        if (events.isEmpty()) return null
        var s = ArticleState()
        for (e in events) {
            s = applyArticle(s, e)
        }
        // Only ArticleSaved assigns id. If no ArticleSaved decoded with a non-empty articleId,
        // every other update in the stream is discarded and the result is null.
        return if (s.id.isEmpty()) null else s
    }

    /** Replay a stream of highlight events into the highlight's current state. */
    fun replayHighlight(events: List<EventEnvelope>): HighlightState? {
        if (events.isEmpty()) return null
        var s = HighlightState()
        for (e in events) {
            s = applyHighlight(s, e)
        }
        // Only HighlightCreated assigns id, so this check works the same way as the one in
        // replayArticle.
        return if (s.id.isEmpty()) null else s
    }

    private fun applyArticle(state: ArticleState, event: EventEnvelope): ArticleState {
        // The branches write only to this copy. When a decode fails, the function returns the
        // unchanged copy, so the caller's state object is never written to here.
        val s = state.copy()
        when (event.eventType) {
            "ArticleSaved" -> {
                // Returning early skips the event and leaves the state exactly as it was before
                // it.
                val p = event.decode<ArticleSavedPayload>() ?: return s
                s.id = p.articleId
                s.userId = event.attributedToUserId
                s.originalUrl = p.originalUrl
                s.urlHash = p.urlHash
                s.title = p.title
                s.excerpt = p.excerpt
                s.content = p.content
                s.author = p.author
                s.siteName = p.siteName
                s.imageUrl = p.imageUrl
                s.wordCount = p.wordCount
                s.readingTimeMinutes = p.readingTimeMinutes
                s.publishedAt = p.publishedAt
                // A save resets status, progress, favorite, tags, readAt, deletedAt and warning. A
                // second ArticleSaved later in the stream therefore wipes those earlier changes.
                // The user note is the exception, because it comes from the payload.
                s.status = ArticleStatus.UNREAD
                s.readingProgress = 0.0
                s.isFavorite = false
                s.userNote = p.userNote
                s.tags = emptyList()
                // savedAt takes the envelope's occurredAt, not a time from the payload.
                s.savedAt = event.occurredAt
                s.readAt = null
                s.deletedAt = null
                s.warning = null
            }

            "ArticleEnriched" -> {
                val p = event.decode<ArticleEnrichedPayload>() ?: return s
                s.title = p.title
                s.excerpt = p.excerpt
                s.content = p.content
                s.author = p.author
                s.siteName = p.siteName
                s.imageUrl = p.imageUrl
                s.wordCount = p.wordCount
                s.readingTimeMinutes = p.readingTimeMinutes
                s.publishedAt = p.publishedAt
                // A null warning in the enrichment keeps any existing warning. Only
                // ArticleWarningCleared or a fresh ArticleSaved sets it back to null.
                if (p.warning != null) s.warning = p.warning
            }

            "ArticleStatusChanged" -> {
                val p = event.decode<ArticleStatusChangedPayload>() ?: return s
                s.status = p.newStatus
                // readAt records only the first move to FINISHED. For example, FINISHED at t1,
                // then UNREAD at t2, then FINISHED at t3 leaves readAt at t1, because leaving
                // FINISHED never clears it.
                if (p.newStatus == ArticleStatus.FINISHED && s.readAt == null) {
                    s.readAt = event.occurredAt
                }
            }

            "ArticleFavoriteToggled" -> {
                val p = event.decode<ArticleFavoriteToggledPayload>() ?: return s
                s.isFavorite = p.isFavorite
            }

            "ArticleProgressUpdated" -> {
                val p = event.decode<ArticleProgressUpdatedPayload>() ?: return s
                s.readingProgress = p.newProgress
            }

            "ArticleTagsSet" -> {
                val p = event.decode<ArticleTagsSetPayload>() ?: return s
                s.tags = p.tags
            }

            "ArticleNoteUpdated" -> {
                val p = event.decode<ArticleNoteUpdatedPayload>() ?: return s
                s.userNote = p.newNote
            }

            "ArticleDeleted" -> {
                // Deletion only stamps deletedAt, so the replay still returns this state and later
                // events still change it. A later ArticleSaved sets deletedAt back to null.
                s.deletedAt = event.occurredAt
            }

            "ArticleWarningFlagged" -> {
                val p = event.decode<ArticleWarningFlaggedPayload>() ?: return s
                s.warning = p.warning
            }

            "ArticleWarningCleared" -> {
                // This branch reads no payload, so it cannot be skipped by a failed decode.
                s.warning = null
            }

            else -> {
                // Unknown event types are ignored.
            }
        }
        return s
    }

    private fun applyHighlight(state: HighlightState, event: EventEnvelope): HighlightState {
        val s = state.copy()
        when (event.eventType) {
            "HighlightCreated" -> {
                val p = event.decode<HighlightCreatedPayload>() ?: return s
                s.id = p.highlightId
                // userId comes from the envelope's attribution, not from the payload.
                s.userId = event.attributedToUserId
                s.articleId = p.articleId
                s.text = p.text
                s.note = p.note
                s.color = p.color
                s.startOffset = p.startOffset
                s.endOffset = p.endOffset
                s.contextBefore = p.contextBefore
                s.contextAfter = p.contextAfter
                s.createdAt = event.occurredAt
                // A repeated HighlightCreated overwrites every field and clears deletedAt, in the
                // same way a repeated ArticleSaved does.
                s.deletedAt = null
            }

            "HighlightNoteUpdated" -> {
                val p = event.decode<HighlightNoteUpdatedPayload>() ?: return s
                s.note = p.newNote
            }

            "HighlightColorChanged" -> {
                val p = event.decode<HighlightColorChangedPayload>() ?: return s
                s.color = p.newColor
            }

            "HighlightDeleted" -> {
                // The deletion time is the event's occurredAt. Notes or colour changes that come
                // after it are still applied.
                s.deletedAt = event.occurredAt
            }

            else -> {
                // Unknown event types are ignored.
            }
        }
        return s
    }
}
