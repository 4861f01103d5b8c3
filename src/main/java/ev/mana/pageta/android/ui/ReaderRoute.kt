package ev.mana.pageta.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ev.mana.pageta.android.ui.screens.ReaderScreen

@Composable
internal fun ReaderRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    controller: NavHostController,
) {
    with(scope) {
        // Missing arguments or a missing "id" key both become an empty string, so articleId is
        // never null.
        val id = entry.arguments?.getString("id").orEmpty()
        ReaderScreen(
            articleId = id,
            onBack = { controller.popBackStack() },
        )
    }
}
