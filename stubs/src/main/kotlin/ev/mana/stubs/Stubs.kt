// Stand-ins for the three services Pageta names in AppContainer, which can't be had here: the auth
// service (with the vault), the sync service and the app backend, each a Ktor CIO server on a free
// port of 127.0.0.1. Tests start them through Stubs; main starts them for a run of the app.
package ev.mana.stubs

import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.Routing
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.coroutines.runBlocking

class Stubs : AutoCloseable {
    val auth = AuthService()
    val sync = SyncService(auth::userIdFor)
    private val vault = VaultService(auth::userIdFor)
    private val api = ApiService()

    private val servers = listOf(
        serve { auth.install(this); vault.install(this) },
        serve { sync.install(this) },
        serve { api.install(this) },
    )

    private val urls = runBlocking {
        servers.map { "http://127.0.0.1:${it.engine.resolvedConnectors().first().port}" }
    }

    val authUrl: String = urls[0]
    val syncUrl: String = urls[1]
    val apiUrl: String = urls[2]

    /** Points AppContainer's AUTH_URL, SYNC_URL and API_URL at these servers. */
    fun pointAppHere() {
        System.setProperty("pageta.authUrl", authUrl)
        System.setProperty("pageta.syncUrl", syncUrl)
        System.setProperty("pageta.apiUrl", apiUrl)
    }

    override fun close() {
        servers.forEach { it.stop(100, 1000) }
    }
}

private fun serve(routes: Routing.() -> Unit): EmbeddedServer<*, *> =
    embeddedServer(CIO, port = 0, host = "127.0.0.1") {
        install(WebSockets)
        routing(routes)
    }.start(wait = false)

/**
 * Starts the stand-ins and prints their URLs; each argument `email:password` adds a user to the
 * auth service. Runs until the process is stopped.
 */
fun main(args: Array<String>) {
    val stubs = Stubs()
    for (arg in args) {
        stubs.auth.addUser(arg.substringBefore(':'), arg.substringAfter(':'))
    }
    println("pageta.authUrl=${stubs.authUrl}")
    println("pageta.syncUrl=${stubs.syncUrl}")
    println("pageta.apiUrl=${stubs.apiUrl}")
    Thread.currentThread().join()
}
