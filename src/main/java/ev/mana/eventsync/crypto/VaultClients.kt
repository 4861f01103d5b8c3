package ev.mana.eventsync.crypto

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import java.util.Base64
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The signed-in user's one data key, kept by the auth service's vault. */
fun createMasterKeyProviderFromVault(http: HttpClient, auth: AuthClient, authBaseUrl: String): CryptoProvider {
    val url = "${authBaseUrl.trimEnd('/')}/api/v1/vault/key"
    return VaultKeyProvider(http, auth) { url }
}

/** One data key per scope ([scopeResolver]: event type -> scope), so a scope can be shredded. */
fun createScopedKeyProviderFromVault(
    http: HttpClient,
    auth: AuthClient,
    authBaseUrl: String,
    appId: String,
    scopeResolver: (String) -> String,
): CryptoProvider = VaultKeyProvider(http, auth) { eventType ->
    "${authBaseUrl.trimEnd('/')}/api/v1/vault/apps/$appId/scopes/${scopeResolver(eventType)}/key"
}

/** Destroys a scope's data key at the vault; its events can no longer be decrypted. */
class ScopeVaultClient(
    private val http: HttpClient,
    private val auth: AuthClient,
    private val authBaseUrl: String,
) {
    suspend fun shred(appId: String, userId: String, scope: String) {
        val token = auth.freshAccessToken() ?: error("nicht eingeloggt")
        val response = http.delete("${authBaseUrl.trimEnd('/')}/api/v1/vault/users/$userId/apps/$appId/scopes/$scope") {
            header(HttpHeaders.Authorization, "Bearer $token")
        }
        check(response.status.value in 200..299) { "vault shred fehlgeschlagen: ${response.status.value}" }
    }
}

/** Fetches each key once from the URL [urlFor] names and keeps it; 410 (shredded) gives null. */
private class VaultKeyProvider(
    private val http: HttpClient,
    private val auth: AuthClient,
    private val urlFor: (String) -> String,
) : CryptoProvider {
    private val keys = HashMap<String, SecretKey?>()
    private val mutex = Mutex()

    override suspend fun keyFor(eventType: String): SecretKey? = mutex.withLock {
        val url = urlFor(eventType)
        if (url in keys) return keys[url]
        val token = auth.freshAccessToken() ?: error("nicht eingeloggt")
        val response = http.get(url) { header(HttpHeaders.Authorization, "Bearer $token") }
        val key = when (response.status.value) {
            410 -> null
            in 200..299 -> {
                val text = response.bodyAsText()
                val key = Json.parseToJsonElement(text).jsonObject.getValue("key").jsonPrimitive.content
                SecretKeySpec(Base64.getDecoder().decode(key), "AES")
            }
            else -> error("vault key fehlgeschlagen: ${response.status.value}")
        }
        keys[url] = key
        key
    }
}
