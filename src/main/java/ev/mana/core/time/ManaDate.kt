package ev.mana.core.time

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

object ManaDate {
    /**
     * The local date of an ISO instant ("2025-03-10T08:00:00Z", in the device's time zone) or of an
     * ISO date ("2025-03-10"); null for anything else.
     */
    fun parseDateOrNull(text: String?): LocalDate? {
        val s = text?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        return runCatching { Instant.parse(s).toLocalDateTime(TimeZone.currentSystemDefault()).date }.getOrNull()
            ?: runCatching { LocalDate.parse(s) }.getOrNull()
    }
}
