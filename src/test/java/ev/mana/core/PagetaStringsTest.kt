/*
 * Checks that PagetaStrings follows the global PagetaI18n.lang: "en" yields English, and another
 * language, here "fr", is expected to yield the German text.
 */
package ev.mana.core

import ev.mana.pageta.android.i18n.PagetaI18n
import ev.mana.pageta.android.i18n.PagetaStrings
import org.junit.Assert.assertEquals
import org.junit.Test

class PagetaStringsTest {
    @Test
    fun onlyEnGivesEnglish() {
        val before = PagetaI18n.lang
        try {
            PagetaI18n.lang = "en"
            assertEquals("Back", PagetaStrings.actionBack)
            PagetaI18n.lang = "fr"
            assertEquals("Zurück", PagetaStrings.actionBack)
        } finally {
            // Puts the shared global language back so later tests start from the value this one
            // found.
            PagetaI18n.lang = before
        }
    }
}
