/*
 * Queries the auth service's theme-pass endpoint with a fresh bearer token. Every outcome is
 * reduced to a boolean.
 */
package ev.mana.ui

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Asks the auth service whether the account holds the theme pass.
 */
class ThemePassClient(private val http: HttpClient, private val auth: AuthClient) {
    /** false when signed out and on any failure. */
    suspend fun hasThemePass(): Boolean {
        // Without a token, no request is made.
        val token = auth.freshAccessToken() ?: return false
        return try {
            val response = http.get("${auth.baseUrl}/api/v1/theme-pass") {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
            // True only for status 200 and a body whose hasPass is the JSON literal true. A
            // missing field, a string value or a parse error gives false.
            response.status.value == 200 &&
                Json.parseToJsonElement(response.bodyAsText()).jsonObject["hasPass"]?.jsonPrimitive?.booleanOrNull == true
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so the caller's coroutine still stops.
            throw e
        } catch (_: Exception) {
            false
        }
    }
}
