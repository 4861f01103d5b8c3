/*
 * Building blocks for settings lists. One is a clickable navigation row with an icon, a title, an
 * optional value and a trailing arrow. The other is a divider inset to line up with the row text.
 */
package ev.mana.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Eine Einstellungszeile, die zu einer Unterseite führt; [value] steht klein unter dem Titel. */
@Composable
fun ManaSettingsNavRow(icon: ImageVector, title: String, onClick: () -> Unit, value: String? = null) {
    // The whole row is the click target. Padding is applied after clickable, so the ripple and the
    // touch area include the padded space.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(16.dp))
        // weight(1f) lets the text take the remaining width and pushes the arrow to the end.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (value != null) {
                Text(
                    value,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Trennlinie zwischen zwei Einstellungszeilen, eingerückt wie deren Text. */
@Composable
fun ManaSettingsRowDivider() {
    // 56dp is the row's 16dp start padding plus the 24dp default icon size plus the 16dp spacer.
    // That is the x position where the title text begins.
    HorizontalDivider(Modifier.padding(start = 56.dp))
}
