/*
 * Steps through a list of onboarding pages, each a title plus rows of icon, title and description.
 * One saved index picks the page. The bottom button either advances the index or, on the last
 * page, hands control back through onDone. The page body scrolls, while the counter and the button
 * stay pinned below it.
 */
package ev.mana.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Eine Onboarding-Seite: Titel und ihre Zeilen. */
data class ManaOnboardingPage(val title: String, val rows: List<ManaOnboardingRow>)

/** Eine Zeile einer Onboarding-Seite mit Ikone, Titel und Beschreibung. */
data class ManaOnboardingRow(val title: String, val description: String, val icon: ImageVector)

/**
 * Zeigt [pages] nacheinander unter der Marke [brand]. „Weiter“ blättert, auf der letzten Seite
 * ruft „Los geht's“ [onDone].
 */
@Composable
fun ManaOnboarding(brand: String, pages: List<ManaOnboardingPage>, onDone: () -> Unit) {
    /**
     * rememberSaveable keeps the current page across configuration changes and process recreation.
     */
    var index by rememberSaveable { mutableIntStateOf(0) }
    /**
     * pages must not be empty: index 0 would be out of range and throw.
     */
    val page = pages[index]
    /**
     * With a single page, the first page is already the last, so the first tap finishes.
     */
    val last = index == pages.lastIndex
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp)) {
        // Die Seite scrollt auf kleinen Bildschirmen; Seitenzahl und Knopf bleiben unten.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Text(brand, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(24.dp))
            Text(page.title, style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(24.dp))
            for (row in page.rows) {
                Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The icon is decorative; the row title next to it carries the meaning.
                    Icon(row.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(16.dp))
                    Column {
                        Text(row.title, style = MaterialTheme.typography.titleSmall)
                        Text(
                            row.description,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
        // One-based counter: index 0 of three pages shows "1 / 3".
        Text(
            "${index + 1} / ${pages.size}",
            Modifier.align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.height(12.dp))
        // On the last page the index is left alone, so it never passes lastIndex. Each tap there
        // calls onDone again.
        Button(onClick = { if (last) onDone() else index++ }, modifier = Modifier.fillMaxWidth()) {
            Text(if (last) "Los geht's" else "Weiter")
        }
    }
}
