/*
 * Keeps article and highlight read models in step with an EventSync event log by replaying events
 * on every read and appending one event per change. Reads fetch event lists grouped by aggregate
 * key ("article:<id>" or "highlight:<id>"), fold each list through Reducers, and drop results
 * whose deletedAt is set. Writes encode a typed payload with pagetaJson and hand the resulting
 * envelope to the engine. Saves are deduplicated by a SHA-256 of the URL, so an existing live
 * article is returned instead of a second one. A stub save stores empty content that enrichArticle
 * later backfills, and articlesNeedingEnrichment finds such stubs.
 */
package ev.mana.pageta.android.data

import ev.mana.eventsync.core.Ulid
import ev.mana.eventsync.engine.EventSyncEngine
import ev.mana.pageta.android.domain.ArticleDeletedPayload
import ev.mana.pageta.android.domain.ArticleEnrichedPayload
import ev.mana.pageta.android.domain.ArticleFavoriteToggledPayload
import ev.mana.pageta.android.domain.ArticleNoteUpdatedPayload
import ev.mana.pageta.android.domain.ArticleProgressUpdatedPayload
import ev.mana.pageta.android.domain.ArticleSavedPayload
import ev.mana.pageta.android.domain.ArticleState
import ev.mana.pageta.android.domain.ArticleStatus
import ev.mana.pageta.android.domain.ArticleStatusChangedPayload
import ev.mana.pageta.android.domain.ArticleTagsSetPayload
import ev.mana.pageta.android.domain.ArticleWarningClearedPayload
import ev.mana.pageta.android.domain.ArticleWarningFlaggedPayload
import ev.mana.pageta.android.domain.HighlightColor
import ev.mana.pageta.android.domain.HighlightColorChangedPayload
import ev.mana.pageta.android.domain.HighlightCreatedPayload
import ev.mana.pageta.android.domain.HighlightDeletedPayload
import ev.mana.pageta.android.domain.HighlightNoteUpdatedPayload
import ev.mana.pageta.android.domain.HighlightState
import ev.mana.pageta.android.domain.Reducers
import ev.mana.pageta.android.domain.pagetaJson

import java.net.URI
import java.security.MessageDigest

import kotlinx.serialization.serializer

/**
 * Pageta's domain facade over EventSync. Rehydrates the Articles / Highlights
 * read models from the event log and appends mutation events.
 */
class PagetaRepository(private val engine: EventSyncEngine) {

    /**
     * Because T is reified, serializer() resolves the payload's concrete serializer at each call
     * site. The payload is encoded to a JsonElement, wrapped by makeEnvelope with the aggregate
     * key and event type, and passed to engine.emit.
     */
    private suspend inline fun <reified T> emit(aggregateId: String, type: String, payload: T) {
        engine.emit(
            engine.makeEnvelope(aggregateId, type, pagetaJson.encodeToJsonElement(pagetaJson.serializersModule.serializer(), payload)),
        )
    }

    /**
     * The digest of the URL's UTF-8 bytes is written as lowercase hex, giving 64 characters. Each
     * byte is masked with 0xff so negative bytes still print as two digits; for example, byte -1
     * becomes 255 and then "ff". The URL is not normalised, so a trailing slash yields a different
     * hash.
     */
    private fun urlHash(url: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(url.toByteArray())
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    // ---------------- Articles ----------------

    suspend fun listArticles(status: ArticleStatus? = null, limit: Int = 200): List<ArticleState> {
        // Each map value is one aggregate's event list. Aggregates whose replay returns null are
        // skipped.
        val articles = engine.eventsForAggregatePrefix("article").values
            .mapNotNull { Reducers.replayArticle(it) }
            .filter { it.deletedAt == null }
        val filtered = if (status != null) articles.filter { it.status == status } else articles
        // Sorting by savedAt, newest first, happens before the limit, so limit keeps the most
        // recent articles. A limit of 0 returns an empty list.
        return filtered.sortedByDescending { it.savedAt }.take(limit)
    }

    suspend fun getArticle(id: String): ArticleState? {
        // Returns null both for an id with no replayable events and for a deleted article.
        return Reducers.replayArticle(engine.eventsForAggregate("article:$id"))
            ?.takeIf { it.deletedAt == null }
    }

    suspend fun saveArticle(url: String, preview: ArticleExtractPreview, userNote: String? = null): ArticleState? {
        val hash = urlHash(url)
        // If a live article already has this URL, it is returned as is, and the preview and
        // userNote passed here are not applied. Deleted articles are ignored by findByHash, so
        // saving a deleted URL again creates a new article.
        findByHash(hash)?.let { return it }

        val id = Ulid.generate()
        // When the preview has no title, the raw URL becomes the title.
        val payload = ArticleSavedPayload(
            articleId = id, originalUrl = url, urlHash = hash,
            title = preview.title ?: url,
            excerpt = preview.excerpt,
            content = preview.content,
            author = preview.byline,
            siteName = preview.siteName,
            imageUrl = null,
            wordCount = preview.wordCount,
            readingTimeMinutes = preview.readingTimeMinutes,
            publishedAt = preview.publishedAt,
            userNote = userNote,
        )
        emit("article:$id", "ArticleSaved", payload)
        // The warning is stored as a separate event on the same aggregate, after the save event.
        preview.warning?.let {
            emit("article:$id", "ArticleWarningFlagged", ArticleWarningFlaggedPayload(id, it))
        }
        // The result comes from a fresh replay of the events just emitted.
        return getArticle(id)
    }

    /**
     * Instantly store a share with no network: just the URL + a readable title.
     * Content is filled later by [enrichArticle].
     */
    suspend fun saveArticleStub(url: String, userNote: String? = null): ArticleState? {
        val hash = urlHash(url)
        // Uses the same dedup rule as saveArticle, so a stub is never created for a URL that
        // already has a live article.
        findByHash(hash)?.let { return it }
        val id = Ulid.generate()
        // The title and siteName come only from parsing the URL, so this path needs no network.
        val payload = ArticleSavedPayload(
            articleId = id, originalUrl = url, urlHash = hash,
            title = placeholderTitle(url),
            excerpt = null,
            content = "", // empty = "needs enrichment"
            author = null,
            siteName = hostOf(url),
            imageUrl = null,
            wordCount = null,
            readingTimeMinutes = null,
            publishedAt = null,
            userNote = userNote,
        )
        emit("article:$id", "ArticleSaved", payload)
        return getArticle(id)
    }

    /** Backfill extracted content onto an existing article (post-instant-save). */
    suspend fun enrichArticle(articleId: String, preview: ArticleExtractPreview) {
        // Emits without reading current state, so it does not check that the article exists or is
        // live. A missing preview title is sent as an empty string.
        emit(
            "article:$articleId", "ArticleEnriched",
            ArticleEnrichedPayload(
                articleId = articleId,
                title = preview.title ?: "",
                excerpt = preview.excerpt,
                content = preview.content,
                author = preview.byline,
                siteName = preview.siteName,
                imageUrl = null,
                wordCount = preview.wordCount,
                readingTimeMinutes = preview.readingTimeMinutes,
                publishedAt = preview.publishedAt,
                warning = preview.warning,
            ),
        )
    }

    /**
     * Returns every live article whose replayed content is empty, unsorted and without a limit.
     */
    suspend fun articlesNeedingEnrichment(): List<ArticleState> =
        engine.eventsForAggregatePrefix("article").values
            .mapNotNull { Reducers.replayArticle(it) }
            .filter { it.deletedAt == null && it.content.isEmpty() }

    suspend fun updateArticle(
        id: String,
        status: ArticleStatus? = null,
        isFavorite: Boolean? = null,
        readingProgress: Double? = null,
        userNote: String? = null,
    ) {
        val aggregate = "article:$id"
        // Silently does nothing when the aggregate has no replayable article. Deletion is not
        // checked here.
        val current = Reducers.replayArticle(engine.eventsForAggregate(aggregate)) ?: return
        // Each field emits only when it is non-null and differs from the state replayed above. A
        // call with all nulls emits nothing, and readingProgress 0.5 against a current 0.5 emits
        // nothing. Every comparison uses the state as it was before any of these emits.
        if (status != null && status != current.status)
            emit(aggregate, "ArticleStatusChanged", ArticleStatusChangedPayload(id, status))
        if (isFavorite != null && isFavorite != current.isFavorite)
            emit(aggregate, "ArticleFavoriteToggled", ArticleFavoriteToggledPayload(id, isFavorite))
        if (readingProgress != null && readingProgress != current.readingProgress)
            emit(aggregate, "ArticleProgressUpdated", ArticleProgressUpdatedPayload(id, readingProgress))
        if (userNote != null && userNote != current.userNote)
            emit(aggregate, "ArticleNoteUpdated", ArticleNoteUpdatedPayload(id, userNote))
    }

    suspend fun setArticleTags(articleId: String, tags: List<String>) {
        // For example, [" Kotlin", "kotlin", ""] becomes ["kotlin"]. An empty result is still
        // emitted.
        val clean = tags.map { it.trim().lowercase() }.filter { it.isNotEmpty() }.distinct()
        emit("article:$articleId", "ArticleTagsSet", ArticleTagsSetPayload(articleId, clean))
    }

    suspend fun dismissWarning(articleId: String) {
        // Emits unconditionally, even if the article has no warning.
        emit("article:$articleId", "ArticleWarningCleared", ArticleWarningClearedPayload(articleId))
    }

    suspend fun deleteArticle(id: String) {
        // Emits unconditionally; reads then hide the article through its deletedAt.
        emit("article:$id", "ArticleDeleted", ArticleDeletedPayload(id))
    }

    // ---------------- Highlights ----------------

    suspend fun listHighlights(articleId: String): List<HighlightState> =
        engine.eventsForAggregatePrefix("highlight").values
            .mapNotNull { Reducers.replayHighlight(it) }
            .filter { it.deletedAt == null && it.articleId == articleId }
            .sortedBy { it.startOffset }

    /** Every highlight across the library, each paired with its source article. */
    suspend fun listAllHighlights(): List<HighlightWithArticle> {
        // Both replays below run in full on every call.
        val highlights = engine.eventsForAggregatePrefix("highlight").values
            .mapNotNull { Reducers.replayHighlight(it) }
            .filter { it.deletedAt == null }
        val articles = engine.eventsForAggregatePrefix("article").values
            .mapNotNull { Reducers.replayArticle(it) }
            .filter { it.deletedAt == null }
            .associateBy { it.id }
        // Highlights whose article is missing or deleted are dropped. The rest are ordered by
        // createdAt, newest first.
        return highlights.mapNotNull { h -> articles[h.articleId]?.let { HighlightWithArticle(h, it) } }
            .sortedByDescending { it.highlight.createdAt }
    }

    suspend fun addHighlight(articleId: String, text: String, color: HighlightColor) {
        // A fresh ULID is generated on each call, so adding the same text twice creates two
        // highlights.
        val id = Ulid.generate()
        emit("highlight:$id", "HighlightCreated", HighlightCreatedPayload(
            highlightId = id, articleId = articleId, text = text, color = color,
        ))
    }

    suspend fun deleteHighlight(id: String) {
        emit("highlight:$id", "HighlightDeleted", HighlightDeletedPayload(id))
    }

    suspend fun setHighlightColor(id: String, color: HighlightColor) {
        emit("highlight:$id", "HighlightColorChanged", HighlightColorChangedPayload(id, color))
    }

    /**
     * The note is trimmed, and a blank or null note is sent as null; for example, "  " becomes
     * null.
     */
    suspend fun setHighlightNote(id: String, note: String?) {
        emit("highlight:$id", "HighlightNoteUpdated",
            HighlightNoteUpdatedPayload(id, note?.trim()?.ifEmpty { null }))
    }

    // ---------------- helpers ----------------

    private suspend fun findByHash(hash: String): ArticleState? =
        engine.eventsForAggregatePrefix("article").values
            .mapNotNull { Reducers.replayArticle(it) }
            .firstOrNull { it.deletedAt == null && it.urlHash == hash }

    /**
     * runCatching turns a URI parse failure into null. host is also null for URLs without an
     * authority part.
     */
    private fun hostOf(url: String): String? =
        runCatching { URI(url).host }.getOrNull()

    private fun placeholderTitle(url: String): String {
        // With no host, the whole URL serves as the title.
        val host = hostOf(url) ?: return url
        return if (host.startsWith("www.")) host.removePrefix("www.") else host
    }
}
