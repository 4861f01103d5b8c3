/*
 * Shows the account management screen as a navigation destination whose back action pops the
 * controller's back stack, returning to the previous entry.
 */
package ev.mana.pageta.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.pageta.android.ui.screens.AccountManageScreen

@Composable
internal fun AccountManageRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    controller: NavHostController,
) {
    with(scope) {
        AccountManageScreen(
            onBack = { controller.popBackStack() },
        )
    }
}
