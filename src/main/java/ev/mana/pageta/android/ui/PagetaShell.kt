/*
 * Picks the app's top-level screen. While the onboarding flag is false only onboarding is shown,
 * and finishing it flips the flag so the next recomposition builds the navigation shell. The shell
 * is a Scaffold whose bottom bar is derived from the current back-stack route, around a NavHost
 * that starts at the reading list. Tab taps swap whole tab stacks, while the article, settings and
 * settings sub-pages are pushed onto the current stack.
 */
package ev.mana.pageta.android.ui

import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ev.mana.pageta.android.di.AppContainer
import ev.mana.pageta.android.ui.screens.HighlightsScreen
import ev.mana.pageta.android.ui.screens.PagetaOnboarding
import ev.mana.pageta.android.ui.screens.ReadingListScreen
import ev.mana.pageta.android.ui.screens.SettingsScreen

/**
 * Die App-Hülle: bis zum Abschluss das Onboarding, danach die Tab-Bar über [Dest] und der
 * Navigations-Host. Die Tab-Bar steht nur auf den Tab-Zielen, nicht im Reader und den Einstellungen.
 */
@Composable
internal fun PagetaShell(container: AppContainer) {
    val onboarded by container.onboarding.finished.collectAsState()
    // The early return means no nav controller exists until onboarding is done, and it is created
    // on the composition after the flag turns true.
    if (!onboarded) {
        PagetaOnboarding(onDone = { container.onboarding.finish() })
        return
    }
    val nav = rememberNavController()
    val entry by nav.currentBackStackEntryAsState()
    // route is null before the NavHost has set its first destination, so no bar is drawn in that
    // first frame.
    val route = entry?.destination?.route
    Scaffold(
        bottomBar = {
            if (Dest.entries.any { it.route == route }) {
                NavigationBar {
                    for (dest in Dest.entries) {
                        NavigationBarItem(
                            selected = route == dest.route,
                            onClick = {
                                nav.navigate(dest.route) {
                                    // Popping to the start destination with saveState keeps the
                                    // back stack from growing as tabs switch and stores each tab's
                                    // stack. restoreState brings that stack back, and
                                    // launchSingleTop stops tapping the current tab from pushing a
                                    // second copy.
                                    popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(dest.icon, contentDescription = null) },
                            label = { Text(dest.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        val openArticle: (String) -> Unit = { id -> nav.navigate("reader/$id") }
        // The Scaffold padding is applied and then marked as consumed, so screens with their own
        // Scaffold do not add the bottom-bar inset a second time.
        NavHost(
            navController = nav,
            startDestination = Dest.LIST.route,
            modifier = Modifier.padding(padding).consumeWindowInsets(padding),
        ) {
            composable(Dest.LIST.route) {
                ReadingListScreen(onOpenArticle = openArticle, onOpenSettings = { nav.navigate("settings") })
            }
            composable(Dest.HIGHLIGHTS.route) { HighlightsScreen(onOpenArticle = openArticle) }
            // openArticle builds the concrete route; for example, id "a1" becomes "reader/a1",
            // which matches this pattern with id = "a1".
            composable("reader/{id}") { ReaderRoute(this, it, nav) }
            // Settings is pushed from the list. Its back action pops the stack, and each sub-page
            // is pushed on top of it.
            composable("settings") {
                SettingsScreen(
                    onBack = { nav.popBackStack() },
                    onOpenManage = { nav.navigate("account") },
                    onOpenTheme = { nav.navigate("appearance") },
                    onOpenFeedback = { nav.navigate("feedback") },
                    onOpenAbout = { nav.navigate("about") },
                )
            }
            composable("account") { AccountManageRoute(this, it, nav) }
            composable("appearance") { AppearanceRoute(this, it, container, nav) }
            composable("feedback") { FeedbackRoute(this, it, nav) }
            composable("about") { AboutRoute(this, it, nav) }
        }
    }
}
