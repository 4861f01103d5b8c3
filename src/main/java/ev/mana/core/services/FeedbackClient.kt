package ev.mana.core.services

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Sends in-app feedback to the auth service. When signed in the token goes along, otherwise the
 * feedback stays anonymous.
 */
class FeedbackClient(
    private val http: HttpClient,
    private val auth: AuthClient,
    private val appId: String,
    private val appVersion: String?,
) {
    /** Throws when the service answers without a 2xx status. */
    suspend fun send(message: String) {
        val body = buildJsonObject {
            put("appId", appId)
            put("appVersion", appVersion)
            put("message", message)
        }.toString()
        val token = auth.freshAccessToken()
        val response = http.post("${auth.baseUrl}/api/v1/feedback") {
            if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
            setBody(TextContent(body, ContentType.Application.Json))
        }
        check(response.status.isSuccess()) { "Feedback fehlgeschlagen (${response.status.value})" }
    }
}
