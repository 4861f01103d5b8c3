// Stand-in for Pageta's app backend (API_URL), which can't be had here: the article extraction
// /api/v1/articles/extract/preview. It really fetches the page at the URL and extracts title,
// paragraphs and the other preview fields with jsoup; a failed fetch or a page without a 2xx
// status answers 502.
package ev.mana.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.Routing
import io.ktor.server.routing.post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.ByteArrayInputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

class ApiService {
    private val client: HttpClient =
        HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build()

    fun install(routing: Routing) {
        with(routing) {
            post("/api/v1/articles/extract/preview") {
                val url = runCatching {
                    Json.parseToJsonElement(call.receiveText()).jsonObject["url"]?.jsonPrimitive?.content
                }.getOrNull()
                if (url.isNullOrBlank()) {
                    return@post call.respondText("""{"error":"url fehlt"}""", ContentType.Application.Json, HttpStatusCode.BadRequest)
                }
                val page = fetch(url)
                    ?: return@post call.respondText("""{"error":"Abruf fehlgeschlagen"}""", ContentType.Application.Json, HttpStatusCode.BadGateway)
                call.respondText(extract(page, url).toString(), ContentType.Application.Json)
            }
        }
    }

    /** The parsed page, or null when the fetch fails or brings no 2xx status. */
    private suspend fun fetch(url: String): Document? = withContext(Dispatchers.IO) {
        try {
            val request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(20))
                .header("Accept", "text/html,application/xhtml+xml")
                .GET()
                .build()
            val response = client.send(request, HttpResponse.BodyHandlers.ofByteArray())
            if (response.statusCode() !in 200..299) return@withContext null
            // Without a charset in the header jsoup detects it from the page (else UTF-8).
            val charset = response.headers().firstValue("Content-Type").orElse("")
                .substringAfter("charset=", "").trim().trim('"').ifEmpty { null }
            Jsoup.parse(ByteArrayInputStream(response.body()), charset, response.uri().toString())
        } catch (e: InterruptedException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }

    private fun extract(doc: Document, url: String): JsonObject {
        fun meta(vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
            doc.selectFirst("meta[property=$key], meta[name=$key]")?.attr("content")?.trim()?.ifEmpty { null }
        }
        val root = doc.selectFirst("article") ?: doc.selectFirst("main") ?: doc.body()
        val paragraphs = root.select("p").map { it.text().trim() }.filter { it.isNotEmpty() }
            // A page without <p> gives its whole text as one paragraph.
            .ifEmpty { listOfNotNull(root.text().trim().ifEmpty { null }) }
        val content = paragraphs.joinToString("\n")
        val words = content.split(Regex("\\s+")).count { it.isNotEmpty() }
        return buildJsonObject {
            put("title", meta("og:title") ?: doc.title().trim().ifEmpty { null } ?: doc.selectFirst("h1")?.text())
            put("excerpt", meta("description", "og:description") ?: paragraphs.firstOrNull()?.take(EXCERPT_CHARS))
            put("content", content)
            put("byline", meta("author", "article:author") ?: doc.selectFirst("[rel=author], .byline, .author")?.text())
            put("siteName", meta("og:site_name") ?: runCatching { URI(url).host }.getOrNull())
            put("wordCount", words.takeIf { it > 0 })
            put("readingTimeMinutes", words.takeIf { it > 0 }?.let { (it + WORDS_PER_MINUTE - 1) / WORDS_PER_MINUTE })
            put("publishedAt", meta("article:published_time", "date") ?: doc.selectFirst("time[datetime]")?.attr("datetime"))
            // Little text and a cookie/consent notice: probably a consent wall holds the text back.
            val consentWall = words < CONSENT_WALL_WORDS && CONSENT_WORDS.containsMatchIn(doc.body().text())
            put("warning", if (consentWall) "probable_consent_wall" else null)
        }
    }

    private companion object {
        const val EXCERPT_CHARS = 200
        const val WORDS_PER_MINUTE = 200
        const val CONSENT_WALL_WORDS = 150
        val CONSENT_WORDS = Regex("cookie|consent|einwillig|zustimm", RegexOption.IGNORE_CASE)
    }
}
