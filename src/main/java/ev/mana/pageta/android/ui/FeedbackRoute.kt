/*
 * Shows the feedback screen as a navigation destination whose back action pops the controller's
 * back stack.
 */
package ev.mana.pageta.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.pageta.android.ui.screens.FeedbackScreen

@Composable
internal fun FeedbackRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    controller: NavHostController,
) {
    // Makes the transition scope the receiver for the screen call.
    with(scope) {
        FeedbackScreen(
            onBack = { controller.popBackStack() },
        )
    }
}
