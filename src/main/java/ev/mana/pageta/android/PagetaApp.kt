package ev.mana.pageta.android

import android.app.Application
import ev.mana.pageta.android.di.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class PagetaApp : Application() {

    /** App-scoped DI container (see [AppContainer]). Built in [onCreate] against [appScope]. */
    lateinit var container: AppContainer
        /**
         * Only onCreate assigns it; reading it before Application.onCreate throws.
         */
        private set

    /** Lives for the process; a supervisor scope on the Default dispatcher. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The most recent URL delivered by the Android share sheet. MainActivity extracts the URL
     * from ACTION_SEND and emits it here via [offerSharedUrl].
     */
    val pendingSharedUrl = MutableStateFlow<String?>(null)

    override fun onCreate() {
        super.onCreate()
        // Assigned before the launch below, since that coroutine reads container.
        container = AppContainer(this, appScope)
        // Auth bootstrap first, then start the sync engine.
        appScope.launch {
            // start runs only after bootstrap returns; if bootstrap throws, the engine is never
            // started.
            container.auth.bootstrap()
            container.engine.start()
        }
    }

    /** Called by MainActivity when the share sheet delivers text/url. */
    fun offerSharedUrl(url: String) { pendingSharedUrl.value = url }
}
