package ev.mana.core.auth

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Client of the mana auth service: sign-in, token refresh and sign-out. The tokens live in
 * [tokenStore], so they outlive a restart; the client holds them from its construction, and
 * [bootstrap] sets the status from them.
 */
class AuthClient(
    private val http: HttpClient,
    baseUrl: String,
    private val tokenStore: TokenStore,
) {
    val baseUrl: String = baseUrl.trimEnd('/')

    private val _status = MutableStateFlow<AuthStatus>(AuthStatus.SignedOut)
    val status: StateFlow<AuthStatus> = _status.asStateFlow()

    @Volatile
    private var tokens: StoredTokens? = tokenStore.load()

    // Serializes everything that changes the tokens (bootstrap, sign-in, refresh, sign-out).
    private val lock = Mutex()

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Sets the status from the held tokens and refreshes them when expired. Never throws on a
     * network failure: the sign-in then stays with the old tokens.
     */
    suspend fun bootstrap() {
        val stored = lock.withLock {
            tokens?.also { _status.value = AuthStatus.SignedIn(it.userId, it.email) }
        } ?: return
        if (stored.isExpired()) refresh(stored)
    }

    suspend fun signIn(email: String, password: String): AuthStatus {
        val body = buildJsonObject {
            put("email", email)
            put("password", password)
        }.toString()
        val result: AuthStatus = try {
            val response = http.post("$baseUrl/api/v1/auth/login") {
                setBody(TextContent(body, ContentType.Application.Json))
            }
            val text = response.bodyAsText()
            if (!response.status.isSuccess()) {
                AuthStatus.Failed(AuthError(errorMessageOf(text) ?: "Anmeldung fehlgeschlagen (${response.status.value})"))
            } else {
                val answer = json.decodeFromString(TokenAnswer.serializer(), text)
                if (answer.twoFactorRequired) {
                    AuthStatus.TwoFactorRequired
                } else {
                    val t = answer.toStoredTokens() ?: error("Antwort ohne Tokens")
                    lock.withLock {
                        tokens = t
                        tokenStore.save(t)
                    }
                    AuthStatus.SignedIn(t.userId, t.email)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AuthStatus.Failed(AuthError(e.message))
        }
        // A failed attempt does not sign out an existing sign-in.
        if (result is AuthStatus.SignedIn || tokens == null) _status.value = result
        return result
    }

    /**
     * Deletes the tokens on the device; with [revokeRemote] they are also revoked at the auth
     * service (a failure there is ignored).
     */
    suspend fun signOut(revokeRemote: Boolean) {
        val old = lock.withLock {
            tokens.also {
                tokens = null
                tokenStore.save(null)
                _status.value = AuthStatus.SignedOut
            }
        }
        if (!revokeRemote || old == null) return
        try {
            http.post("$baseUrl/api/v1/auth/logout") {
                header(HttpHeaders.Authorization, "Bearer ${old.accessToken}")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Signed out locally; the token expires at the service by itself.
        }
    }

    /** The current access token, even if expired; null when signed out. */
    fun currentAccessToken(): String? = tokens?.accessToken

    /** Like [currentAccessToken], but refreshes the token first when it has expired. */
    suspend fun freshAccessToken(): String? {
        val t = tokens ?: return null
        if (t.isExpired()) refresh(t)
        return tokens?.accessToken
    }

    /** The userId of the signed-in account. */
    fun currentSubject(): String? = tokens?.userId

    private suspend fun refresh(old: StoredTokens) {
        lock.withLock {
            // Another call has already refreshed or signed out.
            if (tokens !== old) return
            val body = buildJsonObject { put("refreshToken", old.refreshToken) }.toString()
            try {
                val response = http.post("$baseUrl/api/v1/auth/refresh") {
                    setBody(TextContent(body, ContentType.Application.Json))
                }
                val fresh = if (response.status.isSuccess()) {
                    json.decodeFromString(TokenAnswer.serializer(), response.bodyAsText()).toStoredTokens()
                } else {
                    null
                }
                // A refused refresh token ends the sign-in.
                tokens = fresh
                tokenStore.save(fresh)
                _status.value = fresh?.let { AuthStatus.SignedIn(it.userId, it.email) } ?: AuthStatus.SignedOut
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Without network the old tokens stay; the next call tries again.
            }
        }
    }

    private fun errorMessageOf(text: String): String? =
        runCatching { json.parseToJsonElement(text).jsonObject["error"]?.jsonPrimitive?.content }.getOrNull()

    private fun StoredTokens.isExpired(): Boolean =
        System.currentTimeMillis() >= expiresAt - EXPIRY_MARGIN_MS

    /** Answer of login and refresh. */
    @Serializable
    private class TokenAnswer(
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val userId: String? = null,
        val email: String? = null,
        val expiresIn: Long = 3600,
        val twoFactorRequired: Boolean = false,
    ) {
        fun toStoredTokens(): StoredTokens? {
            return StoredTokens(
                accessToken = accessToken ?: return null,
                refreshToken = refreshToken ?: return null,
                userId = userId ?: return null,
                email = email,
                expiresAt = System.currentTimeMillis() + expiresIn * 1000,
            )
        }
    }

    private companion object {
        // Tokens count as expired shortly before they really expire.
        const val EXPIRY_MARGIN_MS = 30_000L
    }
}
