/*
 * Shows the appearance settings screen as a navigation destination, handing it the theme store
 * held by the app container.
 */
package ev.mana.pageta.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.pageta.android.di.AppContainer
import ev.mana.ui.ManaAppearanceScreen

@Composable
internal fun AppearanceRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    container: AppContainer,
    controller: NavHostController,
) {
    with(scope) {
        // Back pops the controller's back stack, returning to the previous destination.
        ManaAppearanceScreen(
            themeStore = container.themeStore,
            onBack = { controller.popBackStack() },
        )
    }
}
