package ev.mana.core.time

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus

/**
 * Splits [items] into the sections today, yesterday and older, newest first; empty sections are
 * left out. Within a section the order of [items] stays. A date after [today] counts as today,
 * an item without a date as older.
 */
fun <T> manaDateSections(
    items: List<T>,
    today: LocalDate,
    dateOf: (T) -> LocalDate?,
): List<ManaDateSection<T>> {
    val yesterday = today.minus(1, DateTimeUnit.DAY)
    val groups = items.groupBy { item ->
        val date = dateOf(item)
        when {
            date == null -> DateGroup.OLDER
            date >= today -> DateGroup.TODAY
            date == yesterday -> DateGroup.YESTERDAY
            else -> DateGroup.OLDER
        }
    }
    return DateGroup.entries.mapNotNull { group ->
        groups[group]?.let { ManaDateSection(group.key, group.label, it) }
    }
}

private enum class DateGroup(val key: String, val label: String) {
    TODAY("today", "Heute"),
    YESTERDAY("yesterday", "Gestern"),
    OLDER("older", "Älter"),
}
