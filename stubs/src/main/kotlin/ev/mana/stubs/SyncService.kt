// Stand-in for the mana sync service (SYNC_URL), which can't be had here: it keeps the pushed
// events per app and user in memory, answers pulls with what came after a cursor, and tells the
// user's WebSocket listeners of each push (and each new listener once, as it joins).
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
import io.ktor.server.routing.post
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.close
import io.ktor.websocket.send
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** [userIdFor] resolves a bearer token to its user, or null. */
class SyncService(private val userIdFor: (String?) -> String?) {
    /** Per "appId/userId": the events in the order they came; a cursor is an index into it. */
    private val logs = HashMap<String, MutableList<JsonObject>>()
    private val listeners = ConcurrentHashMap<String, MutableSet<DefaultWebSocketServerSession>>()

    fun eventsOf(appId: String, userId: String): List<JsonObject> =
        synchronized(logs) { logs["$appId/$userId"].orEmpty().toList() }

    fun install(routing: Routing) {
        routing.post("/api/v1/sync/{appId}/push") {
            val key = call.logKey() ?: return@post call.respond(HttpStatusCode.Unauthorized)
            val events = Json.parseToJsonElement(call.receiveText()).jsonObject.getValue("events").jsonArray
            val accepted = synchronized(logs) {
                val log = logs.getOrPut(key) { mutableListOf() }
                val known = log.mapTo(HashSet()) { it.getValue("eventId").jsonPrimitive.content }
                events.map { it.jsonObject }
                    .filter { known.add(it.getValue("eventId").jsonPrimitive.content) }
                    .also { log.addAll(it) }
                    .size
            }
            if (accepted > 0) {
                listeners[key].orEmpty().toList().forEach { runCatching { it.send("sync") } }
            }
            call.respondText("""{"accepted":$accepted}""", ContentType.Application.Json)
        }
        routing.get("/api/v1/sync/{appId}/pull") {
            val key = call.logKey() ?: return@get call.respond(HttpStatusCode.Unauthorized)
            val since = call.request.queryParameters["since"]?.toIntOrNull() ?: 0
            val (events, cursor) = synchronized(logs) {
                val log = logs[key].orEmpty()
                log.drop(since) to log.size
            }
            val body = JsonObject(mapOf("events" to JsonArray(events), "cursor" to JsonPrimitive(cursor)))
            call.respondText(body.toString(), ContentType.Application.Json)
        }
        routing.webSocket("/api/v1/sync/{appId}/ws") {
            val key = call.logKey()
                ?: return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "unauthorized"))
            val sessions = listeners.computeIfAbsent(key) { ConcurrentHashMap.newKeySet() }
            sessions.add(this)
            // A listener that joins syncs once, for what was pushed before it listened.
            send("sync")
            try {
                for (frame in incoming) Unit // Listeners send nothing; wait for the close.
            } finally {
                sessions.remove(this)
            }
        }
    }

    private fun ApplicationCall.logKey(): String? {
        val token = request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")
        val userId = userIdFor(token) ?: return null
        return "${parameters["appId"]}/$userId"
    }
}
