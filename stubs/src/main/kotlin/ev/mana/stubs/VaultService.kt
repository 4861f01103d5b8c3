// Stand-in for the auth service's key vault, which can't be had here: it makes and keeps a
// random AES key per user (master) and per user, app and scope, in memory; a shredded scope's
// key is destroyed and asked for again answers 410 Gone.
package ev.mana.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Routing
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import java.security.SecureRandom
import java.util.Base64

/** [userIdFor] resolves a bearer token to its user, or null. Mounted on the auth server. */
class VaultService(private val userIdFor: (String?) -> String?) {
    private val random = SecureRandom()
    private val keys = HashMap<String, ByteArray>()
    private val shredded = HashSet<String>()

    fun install(routing: Routing) {
        routing.get("/api/v1/vault/key") {
            call.respondKey(call.userId())
        }
        routing.get("/api/v1/vault/apps/{appId}/scopes/{scope}/key") {
            call.respondKey(call.userId()?.let { "$it/${call.parameters["appId"]}/${call.parameters["scope"]}" })
        }
        routing.delete("/api/v1/vault/users/{userId}/apps/{appId}/scopes/{scope}") {
            val userId = call.userId() ?: return@delete call.respond(HttpStatusCode.Unauthorized)
            if (userId != call.parameters["userId"]) return@delete call.respond(HttpStatusCode.Forbidden)
            val name = "$userId/${call.parameters["appId"]}/${call.parameters["scope"]}"
            synchronized(keys) {
                keys.remove(name)
                shredded.add(name)
            }
            call.respond(HttpStatusCode.NoContent)
        }
    }

    /** The key kept under [name] (null: no user), made on first ask; 410 once shredded. */
    private suspend fun ApplicationCall.respondKey(name: String?) {
        if (name == null) return respond(HttpStatusCode.Unauthorized)
        val key = synchronized(keys) {
            if (name in shredded) null else keys.getOrPut(name) { ByteArray(32).also(random::nextBytes) }
        } ?: return respond(HttpStatusCode.Gone)
        respondText("""{"key":"${Base64.getEncoder().encodeToString(key)}"}""", ContentType.Application.Json)
    }

    private fun ApplicationCall.userId(): String? =
        userIdFor(request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer "))
}
