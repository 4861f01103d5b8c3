package ev.mana.eventsync.engine

/** How long data of `usage == "anonymous"` aggregates is kept. */
data class AnonymousRetention(
    val maxAgeDays: Int = 30,
)
