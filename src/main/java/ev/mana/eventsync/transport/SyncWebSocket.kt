package ev.mana.eventsync.transport

/** A live line to the sync service that tells of new events. */
interface SyncWebSocket {
    fun connect()

    fun close()
}
