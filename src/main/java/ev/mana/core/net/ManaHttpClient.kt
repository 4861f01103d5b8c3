package ev.mana.core.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.websocket.WebSockets

/**
 * The one HttpClient of an app; WebSockets are installed so that the sync push can use it too.
 */
fun manaHttpClient(engine: HttpClientEngine): HttpClient =
    HttpClient(engine) {
        install(WebSockets)
    }
