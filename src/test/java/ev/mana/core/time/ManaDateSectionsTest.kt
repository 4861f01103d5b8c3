/*
 * Checks manaDateSections against the reference day 2025-03-10. "2025-03-10" goes to today and
 * "2025-03-09" to yesterday. The January date and a string the parser rejects both land in older,
 * which keeps their input order.
 */
package ev.mana.core.time

import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class ManaDateSectionsTest {
    @Test
    fun groupsTodayYesterdayOlderNewestFirst() {
        val items = listOf("2025-01-02", "kaputt", "2025-03-09", "2025-03-10")
        val sections = manaDateSections(items, LocalDate(2025, 3, 10)) { ManaDate.parseDateOrNull(it) }
        assertEquals(listOf("today", "yesterday", "older"), sections.map { it.key })
        assertEquals(listOf(listOf("2025-03-10"), listOf("2025-03-09"), listOf("2025-01-02", "kaputt")), sections.map { it.items })
    }
}
