package ev.mana.core.time

/** A date section of a list; [key] is stable, [label] is its heading. */
data class ManaDateSection<T>(val key: String, val label: String, val items: List<T>)
