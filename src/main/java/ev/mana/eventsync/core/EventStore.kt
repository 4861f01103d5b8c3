package ev.mana.eventsync.core

/**
 * The engine's local event log. Reads return events in log order (occurredAt, then eventId).
 */
interface EventStore {
    /** Stores [events]; an event id already stored is skipped. [pushed]: the service has them. */
    suspend fun append(events: List<EventEnvelope>, pushed: Boolean)

    suspend fun eventsForAggregate(aggregateId: String): List<EventEnvelope>

    /** Events of all aggregates whose id is "[prefix]:...", grouped by aggregate id. */
    suspend fun eventsForAggregatePrefix(prefix: String): Map<String, List<EventEnvelope>>

    /** [userId]'s events the sync service doesn't have yet. */
    suspend fun unpushed(userId: String): List<EventEnvelope>

    suspend fun markPushed(eventIds: List<String>)

    /** Attributes the local (unattributed) events to [userId]; returns how many. */
    suspend fun attributeLocalEvents(userId: String): Int

    /** The event types [userId]'s events have. */
    suspend fun eventTypes(userId: String): List<String>

    suspend fun deleteEvents(userId: String, eventTypes: List<String>)

    /** Small named values the engine keeps (device id, pull cursors). */
    suspend fun value(name: String): String?

    suspend fun setValue(name: String, value: String)
}
