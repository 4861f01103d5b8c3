package ev.mana.eventsync.transport

import ev.mana.eventsync.core.EventEnvelope
import kotlinx.serialization.Serializable

/** The engine's way to the sync service. */
interface SyncTransport {
    /** Hands [events] to the service, which skips the ones it has. */
    suspend fun push(events: List<EventEnvelope>)

    /** What the service got after [cursor], and the cursor to ask from next time. */
    suspend fun pull(cursor: Long): PullResult
}

@Serializable
data class PullResult(val events: List<EventEnvelope>, val cursor: Long)
