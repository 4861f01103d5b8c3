/*
 * Talks to the sync service over HTTP under a base path built from the app id. push posts a batch
 * of events as a JSON body, and pull asks for what arrived after a cursor and decodes the events
 * together with the next cursor. Before it is sent, every request gets a freshly fetched bearer
 * token and, when one is set, the schema hash header. A status outside 2xx throws instead of
 * returning.
 */
package ev.mana.eventsync.transport

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.EventEnvelope
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Ignoring unknown keys lets pull responses that carry extra fields still decode into PullResult.
 */
private val syncJson = Json { ignoreUnknownKeys = true }

/**
 * Wraps the list so that the body is an object with an events array instead of a bare array.
 */
@Serializable
private class PushBody(val events: List<EventEnvelope>)

/**
 * [SyncTransport] over the sync service's HTTP API, with the user's bearer token. [schemaHash]
 * goes along as `X-Schema-Hash` when set.
 */
class SyncHttpClient(
    private val httpClient: HttpClient,
    baseUrl: String,
    private val appId: String,
    private val auth: AuthClient,
    private val schemaHash: String?,
) : SyncTransport {
    private val base = "${baseUrl.trimEnd('/')}/api/v1/sync/$appId"

    override suspend fun push(events: List<EventEnvelope>) {
        val response = httpClient.post("$base/push") {
            authorize()
            contentType(ContentType.Application.Json)
            setBody(syncJson.encodeToString(PushBody.serializer(), PushBody(events)))
        }
        response.checkOk("push")
    }

    override suspend fun pull(cursor: Long): PullResult {
        val response = httpClient.get("$base/pull") {
            authorize()
            // The cursor goes in the query string; for example, cursor 42 asks for
            // .../pull?since=42.
            parameter("since", cursor)
        }
        response.checkOk("pull")
        return syncJson.decodeFromString(PullResult.serializer(), response.bodyAsText())
    }

    private suspend fun HttpRequestBuilder.authorize() {
        // With no token, error throws IllegalStateException before the request is sent.
        val token = auth.freshAccessToken() ?: error("nicht eingeloggt")
        header(HttpHeaders.Authorization, "Bearer $token")
        schemaHash?.let { header("X-Schema-Hash", it) }
    }

    /**
     * Any status outside 200..299, including redirects, throws IllegalStateException with the
     * status in its message; a 401 on pull, for example, throws with 401 in the message.
     */
    private fun HttpResponse.checkOk(what: String) =
        check(status.value in 200..299) { "sync $what fehlgeschlagen: ${status.value}" }
}
