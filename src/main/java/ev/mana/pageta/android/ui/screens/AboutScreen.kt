/*
 * Shows the about page: a top bar with a back action over a column that fills the screen and
 * scrolls. The inner 8 dp padding is applied after the scroll modifier, so it belongs to the
 * scrolling content and is not a fixed frame.
 */
package ev.mana.pageta.android.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.pageta.android.i18n.PagetaStrings
import ev.mana.pageta.android.mana.ManaTransparencySection

/** Über pageta: der aufklappbare Transparenz-Abschnitt mit den Danksagungen. */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    Scaffold(
        topBar = { BackTopBar("Über pageta", onBack) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(8.dp)) {
            // Whatever the transparency section shows scrolls with this column.
            ManaTransparencySection()
        }
    }
}
