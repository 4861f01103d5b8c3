package ev.mana.eventsync.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One event of the log, as it is stored locally and sent to the sync service.
 *
 * [occurredAt] is an ISO instant of fixed width, so its text order is its time order.
 * [attributedToUserId] is empty for local events made while signed out; sign-in rewrites them
 * to the user.
 */
@Serializable
data class EventEnvelope(
    val eventId: String,
    val aggregateId: String,
    val eventType: String,
    val payload: JsonElement,
    val occurredAt: String,
    val attributedToUserId: String = "",
    val deviceId: String = "",
)
