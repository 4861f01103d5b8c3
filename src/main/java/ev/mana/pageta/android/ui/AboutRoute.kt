/*
 * Shows the about screen as a navigation destination whose back action pops the controller's back
 * stack.
 */
package ev.mana.pageta.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.pageta.android.ui.screens.AboutScreen

@Composable
internal fun AboutRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    controller: NavHostController,
) {
    // Makes the transition scope the receiver for the screen call.
    with(scope) {
        AboutScreen(
            onBack = { controller.popBackStack() },
        )
    }
}
