/*
 * Renders a collapsible thank-you and transparency panel that lists the frameworks, libraries and
 * services the app relies on. A static list of credits tags each entry with a category key, and a
 * separate ordered list maps those keys to section headings. When expanded, the composable walks
 * the headings in order, filters the credits for each key and draws a heading followed by one row
 * per credit. Rows that have a URL open it through the platform URI handler.
 */
package ev.mana.pageta.android.mana

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Aufklappbarer Abschnitt mit Dank an genutzte Projekte und Dienste.
internal const val MANA_TRANSPARENZ_INTRO =
    "pageta ist lokal-first und quelloffen (AGPL-3.0). Danke an die offenen Projekte, " +
        "auf denen die App steht — hier liegt offen, worauf sie läuft."

/**
 * Entries show up only if their category string exactly matches a key in
 * MANA_TRANSPARENZ_SECTIONS. Within a section they keep the order of this list.
 */
internal val MANA_TRANSPARENZ_ENTRIES: List<ManaCredit> = listOf(
    ManaCredit("framework", "Jetpack Compose", "UI-Toolkit der Android-Apps",
        "Apache-2.0", "https://developer.android.com/jetpack/compose", null),
    ManaCredit("framework", "Kotlin", "Sprache der Android-Apps", "Apache-2.0",
        "https://kotlinlang.org", null),
    ManaCredit("library", "AndroidX / Jetpack", "Compose, Lifecycle, Activity, Navigation, Core.",
        "Apache-2.0", "https://developer.android.com/jetpack", null),
    ManaCredit("library", "Coil", "Bild-Laden (Artikel-Vorschau).", "Apache-2.0",
        "https://coil-kt.github.io/coil/", null),
    ManaCredit("library", "DataStore", "Einstellungen.", "Apache-2.0",
        "https://developer.android.com/topic/libraries/architecture/datastore", null),
    ManaCredit("library", "kotlinx", "Coroutines, Serialization, DateTime.", "Apache-2.0",
        "https://github.com/Kotlin", null),
    ManaCredit("library", "Ktor", "Sync-Client (E2E).", "Apache-2.0", "https://ktor.io", null),
    ManaCredit("library", "mana-kotlin (core · ui · event-sync)",
        "Eigene geteilte mana-Bausteine (Auth, UI, verschlüsselter Sync).",
        "AGPL-3.0", "https://code.example/team", null),
    ManaCredit("library", "Room", "Lokale Datenbank (Leseliste).", "Apache-2.0",
        "https://developer.android.com/training/data-storage/room", null),
    ManaCredit("infra", "mana-Sync (selbst gehostet)",
        "Geräteübergreifender Sync der Leseliste — E2E-verschlüsselt, auf vereinseigenen" +
            " Servern.", "AGPL-3.0", "https://verein.example", null),
    ManaCredit("saas-exception", "Firebase Cloud Messaging (FCM)",
        null, "proprietär", "https://firebase.google.com/products/cloud-messaging",
        "Push auf Android über Googles Dienst — nur Zustellanstoß, keine Inhalte."),
)

/**
 * The list order is the on-screen section order. A section whose key has no matching entries is
 * skipped, so adding a key here with no credits changes nothing visible.
 */
private val MANA_TRANSPARENZ_SECTIONS: List<Pair<String, String>> = listOf(
    "framework" to "Frameworks",
    "library" to "Bibliotheken",
    "infra" to "Dienste (selbst gehostet)",
    "saas-exception" to "Bewusst externe Dienste",
)

@Composable
fun ManaTransparencySection() {
    val handler = LocalUriHandler.current // für klickbare Links
    // The state is held with remember rather than rememberSaveable, so the panel falls back to
    // collapsed whenever it leaves composition or the activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        // The whole header row is the tap target, not just the arrow. Its padding comes after
        // clickable, so the padded area also takes taps.
        Row(
            Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Danke & Transparenz", Modifier.weight(1f),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleMedium,
            )
            // The arrow only mirrors the expanded state; it has no click handler of its own.
            Text(
                if (expanded) "▾" else "▸", color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        if (expanded) {
            Text(
                MANA_TRANSPARENZ_INTRO, Modifier.padding(bottom = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            for ((cat, label) in MANA_TRANSPARENZ_SECTIONS) {
                // This filter runs again on every recomposition while the panel is expanded. That
                // is one pass over the credit list per section.
                val inCat = MANA_TRANSPARENZ_ENTRIES.filter { it.category == cat }
                if (inCat.isEmpty()) continue
                Text(
                    label,
                    Modifier.padding(top = 12.dp, bottom = 2.dp),
                    style = MaterialTheme.typography.titleSmall,
                )
                for (credit in inCat) {
                    val hasLink = credit.url != null
                    // The lambda is keyed on credit and handler, so the same instance is reused
                    // across recompositions until either changes. The trailing Unit gives it the
                    // () -> Unit type that clickable expects, because let would otherwise yield a
                    // nullable value.
                    val onOpen = remember(credit, handler) {
                        { credit.url?.let(handler::openUri); Unit }
                    }
                    // For a credit with a null url, clickable is disabled, so the row shows as
                    // plain text and gives no ripple or tap response.
                    Column(
                        Modifier.fillMaxWidth()
                            .clickable(enabled = hasLink, onClick = onOpen)
                            .padding(vertical = 6.dp),
                    ) {
                        Row(verticalAlignment = Alignment.Top) {
                            Text(
                                credit.name,
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // The license text sits inline after the name. When license is null,
                            // the name stands alone with no separator dot.
                            if (credit.license != null) {
                                Text(
                                    "  ·  ${credit.license}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                        // A description takes priority, and why is shown only when the description
                        // is null. For example, the FCM entry has a null description, so its why
                        // text appears. If both are null, the row shows just the name line.
                        val blurb = credit.description ?: credit.why
                        if (blurb != null) {
                            Text(
                                blurb,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}
