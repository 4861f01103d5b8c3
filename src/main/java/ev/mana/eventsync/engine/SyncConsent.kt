package ev.mana.eventsync.engine

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private val consentJson = Json { ignoreUnknownKeys = true }

/**
 * This app's sync opt-in: the effective `sync.enabled` for [appId], evaluated from the user's
 * settings blob. The per-app override ([appOverrides](`<appId>`).`sync.enabled`) wins, else the
 * global [globalSettings].`sync.enabled`. An absent or non-boolean value means `false`, and
 * malformed JSON also yields `false`.
 */
internal fun parseSyncConsent(settingsJson: String, appId: String): Boolean {
    val root = try {
        // .jsonObject throws on a non-object root such as an array, so that case also lands in the
        // catch and yields false.
        consentJson.parseToJsonElement(settingsJson).jsonObject
    } catch (_: Throwable) {
        return false
    }
    val perApp = root["appOverrides"]
        ?.let { it as? JsonObject }
        ?.get(appId)
        ?.let { it as? JsonObject }
        ?.parseSyncConsentEnabled()
    val global = (root["globalSettings"] as? JsonObject)?.parseSyncConsentEnabled()
    // Any defined override wins, even `false`.
    return perApp ?: global ?: false
}

/** `sync.enabled` of one settings bundle, or null when the bundle or section is absent. */
private fun JsonObject.parseSyncConsentEnabled(): Boolean? {
    val sync = this["sync"] as? JsonObject ?: return null
    val enabled = sync["enabled"] ?: return null
    // jsonPrimitive throws for an object or array, which is caught here as null. Only exact
    // lowercase true or false parse, and a JSON string "true" counts too; "True" or 1 gives null.
    return runCatching { enabled.jsonPrimitive.content.toBooleanStrictOrNull() }.getOrNull()
}

/**
 * Fetch the settings blob from `<authBaseUrl>/api/v1/settings`, parse it for this app, and return
 * the consent flag. A non-200 status or any failure collapses to `false`.
 */
internal suspend fun fetchSyncConsent(
    httpClient: HttpClient,
    authBaseUrl: String,
    appId: String,
    bearerToken: String,
): Boolean {
    return runCatching {
        val response = httpClient.get("${authBaseUrl.trimEnd('/')}/api/v1/settings") {
            header(HttpHeaders.Authorization, "Bearer $bearerToken")
            header(HttpHeaders.Accept, "application/json")
        }
        // Only 200 counts; any other status, including other 2xx codes, yields false.
        if (response.status != HttpStatusCode.OK) return@runCatching false
        parseSyncConsent(response.bodyAsText(), appId)
    }.getOrDefault(false)
}
