// Stand-in for the mana auth service (AUTH_URL), which can't be had here: sign-in with the users
// it is given, token refresh and sign-out, the settings blob (sync consent), feedback intake and
// the theme pass. The pass is billing: nobody holds it unless a test's own Kotlin call
// grantThemePass grants it; there is no HTTP way to grant it. Everything is kept in memory.
package ev.mana.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Routing
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class AuthService {
    /** A received feedback; [userId] is null when it came without sign-in. */
    data class Feedback(val appId: String?, val appVersion: String?, val message: String, val userId: String?)

    private class User(val id: String, val email: String, val password: String, val twoFactor: Boolean)

    private class Session(val userId: String, val accessToken: String, val refreshToken: String, val expiresAt: Long)

    private val users = ConcurrentHashMap<String, User>()
    private val byAccessToken = ConcurrentHashMap<String, Session>()
    private val byRefreshToken = ConcurrentHashMap<String, Session>()
    private val settings = ConcurrentHashMap<String, JsonObject>()
    private val themePasses = ConcurrentHashMap.newKeySet<String>()
    private val received = CopyOnWriteArrayList<Feedback>()

    val feedback: List<Feedback> get() = received

    /** Adds a user (the email is case-insensitive) and returns its userId. */
    fun addUser(email: String, password: String, twoFactor: Boolean = false): String {
        val user = User("user-${UUID.randomUUID()}", email, password, twoFactor)
        users[email.lowercase()] = user
        return user.id
    }

    fun grantThemePass(userId: String) {
        themePasses += userId
    }

    /** The user of a valid access token; takes the token alone or with "Bearer ". */
    fun userIdFor(bearerToken: String?): String? {
        val token = bearerToken?.removePrefix("Bearer ")?.trim() ?: return null
        val session = byAccessToken[token] ?: return null
        return session.userId.takeIf { System.currentTimeMillis() < session.expiresAt }
    }

    /** A user's settings blob as JSON. */
    fun settingsOf(userId: String): String = settingsBlob(userId).toString()

    fun install(routing: Routing) {
        with(routing) {
            post("/api/v1/auth/login") {
                val body = call.jsonBody() ?: return@post call.respondJson(HttpStatusCode.BadRequest, errorJson("Ungültige Anfrage"))
                val user = users[body.string("email")?.lowercase()]
                if (user == null || user.password != body.string("password")) {
                    return@post call.respondJson(HttpStatusCode.Unauthorized, errorJson("Ungültige Anmeldedaten"))
                }
                if (user.twoFactor) return@post call.respondJson(HttpStatusCode.OK, """{"twoFactorRequired":true}""")
                call.respondJson(HttpStatusCode.OK, newSession(user.id, user.email))
            }
            post("/api/v1/auth/refresh") {
                val old = call.jsonBody()?.string("refreshToken")?.let { byRefreshToken.remove(it) }
                    ?: return@post call.respondJson(HttpStatusCode.Unauthorized, errorJson("Ungültiger Refresh-Token"))
                // A refresh token is good once; the old access token ends with it.
                byAccessToken.remove(old.accessToken)
                val email = users.values.firstOrNull { it.id == old.userId }?.email
                call.respondJson(HttpStatusCode.OK, newSession(old.userId, email))
            }
            post("/api/v1/auth/logout") {
                val session = call.bearer()?.let { byAccessToken.remove(it) }
                    ?: return@post call.respond(HttpStatusCode.Unauthorized)
                byRefreshToken.remove(session.refreshToken)
                call.respond(HttpStatusCode.NoContent)
            }
            get("/api/v1/settings") {
                val userId = userIdFor(call.bearer()) ?: return@get call.respond(HttpStatusCode.Unauthorized)
                call.respondJson(HttpStatusCode.OK, settingsOf(userId))
            }
            patch("/api/v1/settings/app/{appId}") {
                val userId = userIdFor(call.bearer()) ?: return@patch call.respond(HttpStatusCode.Unauthorized)
                val appId = call.parameters["appId"]!!
                val patch = call.jsonBody() ?: return@patch call.respondJson(HttpStatusCode.BadRequest, errorJson("Ungültige Anfrage"))
                val merged = settings.compute(userId) { _, old ->
                    deepMerge(old ?: emptyBlob(), JsonObject(mapOf("appOverrides" to JsonObject(mapOf(appId to patch)))))
                }!!
                call.respondJson(HttpStatusCode.OK, merged.toString())
            }
            post("/api/v1/feedback") {
                val body = call.jsonBody() ?: return@post call.respondJson(HttpStatusCode.BadRequest, errorJson("Ungültige Anfrage"))
                val message = body.string("message")
                if (message.isNullOrBlank()) return@post call.respondJson(HttpStatusCode.BadRequest, errorJson("Leeres Feedback"))
                received += Feedback(body.string("appId"), body.string("appVersion"), message, userIdFor(call.bearer()))
                call.respond(HttpStatusCode.Created)
            }
            get("/api/v1/theme-pass") {
                val userId = userIdFor(call.bearer()) ?: return@get call.respond(HttpStatusCode.Unauthorized)
                call.respondJson(HttpStatusCode.OK, """{"hasPass":${userId in themePasses}}""")
            }
        }
    }

    private fun newSession(userId: String, email: String?): String {
        val session = Session(userId, UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis() + TOKEN_SECONDS * 1000)
        byAccessToken[session.accessToken] = session
        byRefreshToken[session.refreshToken] = session
        return buildJsonObject {
            put("accessToken", session.accessToken)
            put("refreshToken", session.refreshToken)
            put("userId", userId)
            put("email", email)
            put("expiresIn", TOKEN_SECONDS)
        }.toString()
    }

    private fun settingsBlob(userId: String): JsonObject = settings[userId] ?: emptyBlob()

    private fun emptyBlob(): JsonObject =
        JsonObject(mapOf("globalSettings" to JsonObject(emptyMap()), "appOverrides" to JsonObject(emptyMap())))

    private companion object {
        const val TOKEN_SECONDS = 3600L
    }
}

/** Objects are merged key by key; anything else is replaced by [patch]. */
private fun deepMerge(base: JsonObject, patch: JsonObject): JsonObject =
    JsonObject(
        base + patch.mapValues { (key, value) ->
            val old = base[key]
            if (old is JsonObject && value is JsonObject) deepMerge(old, value) else value
        },
    )

private fun ApplicationCall.bearer(): String? =
    request.headers[HttpHeaders.Authorization]?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")

private suspend fun ApplicationCall.jsonBody(): JsonObject? =
    runCatching { Json.parseToJsonElement(receiveText()).jsonObject }.getOrNull()

private fun JsonObject.string(key: String): String? =
    runCatching { this[key]?.jsonPrimitive?.takeIf { it.isString }?.content }.getOrNull()

private suspend fun ApplicationCall.respondJson(status: HttpStatusCode, json: String) =
    respondText(json, ContentType.Application.Json, status)

private fun errorJson(message: String): String = buildJsonObject { put("error", message) }.toString()
