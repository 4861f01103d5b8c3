/*
 * Shows the mode and colour-world choices of a ManaThemeStore and writes each tap back into it.
 * The screen keeps no state of its own: mode, effective world and pass are collected from the
 * store's flows. Any change made through setMode, setToken or a pass sync therefore redraws it.
 * Each world's lock comes from the store's isLocked, which disables its row; setToken also refuses
 * locked worlds.
 */
package ev.mana.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.tokens.ManaTheme

/**
 * Wahl von Modus (System, Hell, Dunkel) und Farbwelt. Ohne Theme-Pass bleiben alle Farbwelten außer
 * der Standard-Farbwelt gesperrt; ein Tipp darauf ändert dann nichts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManaAppearanceScreen(themeStore: ManaThemeStore, onBack: () -> Unit) {
    // The selected radio in each group follows these collected values, not local state.
    val mode by themeStore.mode.collectAsState()
    // tokenId is the effective world, so a stored but locked choice shows the default world as
    // selected.
    val tokenId by themeStore.tokenId.collectAsState()
    // Auch unten gelesen, damit die Sperren neu berechnet werden, sobald der Pass eintrifft.
    val hasPass by themeStore.hasThemePass.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Aussehen") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            AppearanceHeading("Modus")
            // Modes are never locked. Each pair maps a mode to its German label.
            for ((m, label) in listOf(ManaThemeMode.SYSTEM to "System", ManaThemeMode.LIGHT to "Hell", ManaThemeMode.DARK to "Dunkel")) {
                AppearanceChoice(label, selected = mode == m, locked = false) { themeStore.setMode(m) }
            }
            AppearanceHeading("Farbwelt")
            for (theme in ManaTheme.entries) {
                // isLocked reads the store's pass value directly, which Compose does not observe.
                // The hasPass read above is what recomposes this loop when the pass changes.
                AppearanceChoice(theme.label, selected = tokenId == theme.id, locked = themeStore.isLocked(theme.id)) {
                    themeStore.setToken(theme.id)
                }
            }
            // The hint disappears once the pass is confirmed.
            if (!hasPass) {
                Text(
                    "Weitere Farbwelten schaltet der Theme-Pass frei.",
                    Modifier.padding(vertical = 12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun AppearanceHeading(text: String) {
    Text(
        text,
        Modifier.padding(top = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleSmall,
    )
}

@Composable
private fun AppearanceChoice(label: String, selected: Boolean, locked: Boolean, onClick: () -> Unit) {
    // With enabled false, clickable ignores taps, so a locked row never calls onClick.
    Row(
        Modifier.fillMaxWidth().clickable(enabled = !locked, onClick = onClick).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With onClick null the radio is display-only. The row's clickable takes the tap, so the
        // whole row is the target.
        RadioButton(selected = selected, onClick = null, enabled = !locked)
        Text(label, Modifier.weight(1f).padding(start = 8.dp), style = MaterialTheme.typography.bodyLarge)
        // The lock icon carries a description, so screen readers announce the locked state.
        if (locked) Icon(Icons.Filled.Lock, contentDescription = "Gesperrt")
    }
}
