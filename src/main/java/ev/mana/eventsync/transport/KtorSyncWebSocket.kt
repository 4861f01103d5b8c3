package ev.mana.eventsync.transport

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.websocket.Frame
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Listens at the sync service's WebSocket for app [dbKey] and calls [onSyncAvailable] on each
 * push, and once on each (re)connect, since pushes may have been missed while it was away. It
 * reconnects while [scope] lives, until [close].
 */
class KtorSyncWebSocket(
    baseUrl: String,
    dbKey: String,
    private val auth: AuthClient,
    private val scope: CoroutineScope,
    private val onSyncAvailable: () -> Unit,
) : SyncWebSocket {
    private val url = baseUrl.trimEnd('/').replaceFirst("http", "ws") + "/api/v1/sync/$dbKey/ws"
    private val client = HttpClient(OkHttp) { install(WebSockets) }
    private var job: Job? = null

    @Synchronized
    override fun connect() {
        if (job != null) return
        job = scope.launch {
            while (isActive) {
                try {
                    val token = auth.freshAccessToken()
                    if (token != null) {
                        client.webSocket(url, request = { header(HttpHeaders.Authorization, "Bearer $token") }) {
                            onSyncAvailable()
                            for (frame in incoming) if (frame is Frame.Text) onSyncAvailable()
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // Service away or connection lost: try again below.
                }
                delay(RECONNECT_DELAY_MS)
            }
        }
    }

    @Synchronized
    override fun close() {
        job?.cancel()
        job = null
        client.close()
    }

    private companion object {
        const val RECONNECT_DELAY_MS = 2_000L
    }
}
