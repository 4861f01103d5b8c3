/*
 * Checks parseSyncConsent for app "pageta". A per-app override wins, then the global setting, and
 * anything else gives false: another app's override, a non-boolean value, a non-object root or
 * truncated JSON.
 */
package ev.mana.eventsync.engine

import org.junit.Assert.assertEquals
import org.junit.Test

class SyncConsentTest {
    @Test
    fun perAppOverrideWinsElseGlobalElseFalse() {
        // A JSON member fragment that is spliced into the case strings.
        val global = """"globalSettings":{"sync":{"enabled":true}}"""
        val cases = mapOf(
            """{$global,"appOverrides":{"pageta":{"sync":{"enabled":false}}}}""" to false,
            """{$global,"appOverrides":{"other":{"sync":{"enabled":false}}}}""" to true,
            """{"appOverrides":{"pageta":{"sync":{"enabled":true}}}}""" to true,
            """{"globalSettings":{"sync":{"enabled":1}}}""" to false,
            """[true]""" to false,
            """{"globalSettings":""" to false,
        )
        // The JSON serves as the assertion message, so a failing case names itself.
        cases.forEach { (json, want) -> assertEquals(json, want, parseSyncConsent(json, "pageta")) }
    }
}
