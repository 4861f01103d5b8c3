/*
 * Turns the theme store's mode and effective colour world into a Material colour scheme and wraps
 * the app content in it. Both flows are collected, so a mode change, a world change or a pass sync
 * recomposes the whole tree with new colours.
 */
package ev.mana.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ev.mana.tokens.ManaTheme

/**
 * Wendet Modus und Farbwelt aus [themeStore] auf [content] an. Eine unbekannte Farbwelt-ID fällt
 * auf [ManaTheme.PAPER] zurück.
 */
@Composable
fun ManaThemedApp(themeStore: ManaThemeStore, content: @Composable () -> Unit) {
    val mode by themeStore.mode.collectAsState()
    val tokenId by themeStore.tokenId.collectAsState()
    // tokenId only names a world, so the lookup is by id. Any id absent from ManaTheme.entries
    // gets PAPER.
    val theme = ManaTheme.entries.firstOrNull { it.id == tokenId } ?: ManaTheme.PAPER
    val dark = when (mode) {
        // SYSTEM follows the device setting and updates when that setting changes.
        ManaThemeMode.SYSTEM -> isSystemInDarkTheme()
        ManaThemeMode.LIGHT -> false
        ManaThemeMode.DARK -> true
    }
    // Only eight roles are taken from the world. All others keep the defaults of darkColorScheme
    // or lightColorScheme.
    val colors = if (dark) {
        darkColorScheme(
            primary = Color(theme.darkPrimary),
            onPrimary = Color(theme.darkOnPrimary),
            background = Color(theme.darkBackground),
            onBackground = Color(theme.darkOnBackground),
            surface = Color(theme.darkSurface),
            onSurface = Color(theme.darkOnSurface),
            surfaceVariant = Color(theme.darkSurfaceVariant),
            onSurfaceVariant = Color(theme.darkOnSurfaceVariant),
        )
    } else {
        lightColorScheme(
            primary = Color(theme.lightPrimary),
            onPrimary = Color(theme.lightOnPrimary),
            background = Color(theme.lightBackground),
            onBackground = Color(theme.lightOnBackground),
            surface = Color(theme.lightSurface),
            onSurface = Color(theme.lightOnSurface),
            surfaceVariant = Color(theme.lightSurfaceVariant),
            onSurfaceVariant = Color(theme.lightOnSurfaceVariant),
        )
    }
    MaterialTheme(colorScheme = colors) {
        // The Surface fills the screen with the background colour. It also sets the matching
        // content colour, so text defaults to onBackground.
        Surface(modifier = Modifier.fillMaxSize(), color = colors.background, content = content)
    }
}
