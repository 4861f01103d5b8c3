/*
 * Adapts the Room DAO to the engine's EventStore. Each call moves to the IO dispatcher, runs one
 * DAO method or a short series of them, and maps rows to envelopes on the way back. The JSON
 * payload is stored as text and parsed again on read, and the pushed flag stays in the table and
 * is not put into envelopes. createEventSyncDatabase builds the database whose DAO this store is
 * given.
 */
package ev.mana.eventsync.room

import android.content.Context
import androidx.room.Room
import ev.mana.eventsync.core.EventEnvelope
import ev.mana.eventsync.core.EventStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/** Builds the engine's Room database file [name]. */
fun createEventSyncDatabase(context: Context, name: String): EventSyncDatabase =
    Room.databaseBuilder(context, EventSyncDatabase::class.java, name).build()

/** [EventStore] on Room; the DAO blocks, so every call runs on the IO dispatcher. */
class RoomEventStore(private val dao: EventDao) : EventStore {

    // One pushed value covers the whole batch. Because the insert ignores conflicts, events that
    // are already stored keep the flag they had.
    override suspend fun append(events: List<EventEnvelope>, pushed: Boolean) = io {
        dao.insertAll(events.map { it.toEntity(pushed) })
    }

    override suspend fun eventsForAggregate(aggregateId: String) = io {
        dao.forAggregate(aggregateId).map { it.toEnvelope() }
    }

    override suspend fun eventsForAggregatePrefix(prefix: String) = io {
        // groupBy keeps the order of the query, so each aggregate's list stays sorted by
        // occurredAt and then eventId.
        dao.forAggregatePrefix(prefix).map { it.toEnvelope() }.groupBy { it.aggregateId }
    }

    override suspend fun unpushed(userId: String) = io { dao.unpushed(userId).map { it.toEnvelope() } }

    // SQLite takes at most 999 parameters per statement.
    override suspend fun markPushed(eventIds: List<String>) = io { eventIds.chunked(500).forEach(dao::markPushed) }

    // Yields the DAO's count of events that were newly given userId.
    override suspend fun attributeLocalEvents(userId: String) = io { dao.attributeLocal(userId) }

    override suspend fun eventTypes(userId: String): List<String> = io { dao.eventTypes(userId) }

    override suspend fun deleteEvents(userId: String, eventTypes: List<String>) = io { dao.delete(userId, eventTypes) }

    override suspend fun value(name: String): String? = io { dao.value(name) }

    override suspend fun setValue(name: String, value: String) = io {
        dao.putValue(SyncValueEntity().also { it.name = name; it.value = value })
    }

    // withContext suspends the caller until the blocking block has finished on an IO thread, and
    // exceptions from the DAO reach the caller unchanged.
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    private fun EventEnvelope.toEntity(pushed: Boolean) = EventEntity().also {
        it.eventId = eventId
        it.aggregateId = aggregateId
        it.eventType = eventType
        // The payload JsonElement becomes compact JSON text here. toEnvelope parses it back, so
        // the round trip keeps the structure but not the original formatting.
        it.payload = Json.encodeToString(JsonElement.serializer(), payload)
        it.occurredAt = occurredAt
        it.attributedToUserId = attributedToUserId
        it.deviceId = deviceId
        it.pushed = pushed
    }

    // The envelope has no pushed field. That state is read only through the unpushed query.
    private fun EventEntity.toEnvelope() = EventEnvelope(
        eventId = eventId,
        aggregateId = aggregateId,
        eventType = eventType,
        payload = Json.parseToJsonElement(payload),
        occurredAt = occurredAt,
        attributedToUserId = attributedToUserId,
        deviceId = deviceId,
    )
}
