package ev.mana.eventsync.engine

import ev.mana.core.auth.AuthClient
import ev.mana.eventsync.core.EventEnvelope
import ev.mana.eventsync.core.EventStore
import ev.mana.eventsync.core.Ulid
import ev.mana.eventsync.crypto.CryptoProvider
import ev.mana.eventsync.crypto.open
import ev.mana.eventsync.crypto.seal
import ev.mana.eventsync.transport.SyncTransport
import ev.mana.eventsync.transport.SyncWebSocket
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/** What [EventSyncEngine.signIn] did: how many local events it attributed to the user. */
data class SignInResult(val rewrittenEvents: Int)

/**
 * Local-first event log with sync. [emit] stores at once and reads come from the local store
 * only; sync (push what the service lacks, pull what this device lacks) runs in [scope] while a
 * user is signed in and, if a [consentProvider] is given, with the user's consent. It is set
 * going after each emit and by the WebSocket's pushes, or without one by a poll every
 * [EventSyncConfig.pollIntervalSeconds]. With [EventSyncConfig.enableEncryption], payloads leave
 * sealed with keys from [cryptoProviderFactory]'s provider and are opened on the way in.
 */
class EventSyncEngine(
    private val config: EventSyncConfig,
    private val auth: AuthClient,
    private val store: EventStore,
    private val transport: SyncTransport,
    private val scope: CoroutineScope,
    private val clock: Clock,
    private val cryptoProviderFactory: () -> CryptoProvider,
    private val webSocketFactory: ((onPush: () -> Unit) -> SyncWebSocket)?,
    private val scopeShredder: suspend (userId: String, scope: String) -> Unit,
    private val consentProvider: (suspend () -> Boolean)?,
) {
    @Volatile private var subject: String? = null
    @Volatile private var consent = consentProvider == null
    @Volatile private var crypto: CryptoProvider? = null
    @Volatile private var deviceId = ""
    @Volatile private var syncJob: Job? = null
    @Volatile private var socket: SyncWebSocket? = null
    private val stateLock = Mutex()
    private val syncLock = Mutex()
    private val trigger = Channel<Unit>(Channel.CONFLATED)

    /** True while sync may run as far as the user's consent goes (always without a consent check). */
    val hasSyncConsent: Boolean get() = consent

    /** Loads the device id and takes up the session the auth client already holds. */
    suspend fun start() {
        deviceId = store.value(DEVICE_ID) ?: Ulid.generate().also { store.setValue(DEVICE_ID, it) }
        auth.currentSubject()?.let { signIn(it) }
    }

    /** Stores [envelope] at once; sync follows in the background. */
    suspend fun emit(envelope: EventEnvelope) {
        store.append(listOf(envelope), pushed = false)
        if (syncJob != null) trigger.trySend(Unit)
    }

    fun makeEnvelope(aggregateId: String, type: String, payload: JsonElement): EventEnvelope =
        EventEnvelope(
            eventId = Ulid.generate(),
            aggregateId = aggregateId,
            eventType = type,
            payload = payload,
            occurredAt = clock.now().let {
                INSTANT_FORMAT.format(Instant.ofEpochSecond(it.epochSeconds, it.nanosecondsOfSecond.toLong()))
            },
            attributedToUserId = subject ?: "",
            deviceId = deviceId,
        )

    suspend fun eventsForAggregate(aggregateId: String): List<EventEnvelope> = store.eventsForAggregate(aggregateId)

    suspend fun eventsForAggregatePrefix(prefix: String): Map<String, List<EventEnvelope>> =
        store.eventsForAggregatePrefix(prefix)

    /** Attributes the local events to [subject], asks for consent and starts sync. */
    suspend fun signIn(subject: String): SignInResult = stateLock.withLock {
        stopSync()
        this.subject = subject
        crypto = null
        val rewritten = store.attributeLocalEvents(subject)
        consent = consentProvider?.invoke() ?: true
        startSync()
        SignInResult(rewritten)
    }

    /** Stops sync; the local events stay. */
    suspend fun signOut(): Unit = stateLock.withLock {
        stopSync()
        subject = null
        crypto = null
        // Without an access token the consent counts as not given.
        consent = consentProvider == null
    }

    suspend fun setSyncConsent(enabled: Boolean): Unit = stateLock.withLock {
        consent = enabled
        if (enabled) startSync() else stopSync()
    }

    /** One push and pull, if signed in with consent. Network failures are thrown. */
    suspend fun syncNow(): Unit = syncLock.withLock {
        val user = subject ?: return@withLock
        if (!consent) return@withLock
        val pending = store.unpushed(user)
        // Events whose scope key is shredded can't be sealed and stay local.
        val outgoing = pending.mapNotNull { sealForPush(it) }
        if (outgoing.isNotEmpty()) {
            transport.push(outgoing)
            store.markPushed(outgoing.map { it.eventId })
        }
        val cursorName = "cursor:$user"
        val pulled = transport.pull(store.value(cursorName)?.toLong() ?: 0L)
        store.append(pulled.events.map { openFromPull(it) }, pushed = true)
        store.setValue(cursorName, pulled.cursor.toString())
    }

    /**
     * Shreds [scope]'s data key at the vault and drops this device's events of that scope, so
     * they can no longer be read here or from the sync service.
     */
    suspend fun shredScope(scope: String) {
        val user = subject ?: error("nicht eingeloggt")
        scopeShredder(user, scope)
        crypto = null
        val types = store.eventTypes(user).filter { config.scopeResolver?.invoke(it) == scope }
        store.deleteEvents(user, types)
    }

    private fun startSync() {
        if (subject == null || !consent || syncJob != null) return
        val factory = webSocketFactory
        val webSocket = if (config.enableWebSocket && factory != null) factory { trigger.trySend(Unit) } else null
        socket = webSocket
        syncJob = scope.launch {
            if (webSocket == null) {
                launch {
                    while (true) {
                        delay(config.pollIntervalSeconds * 1000)
                        trigger.trySend(Unit)
                    }
                }
            }
            for (signal in trigger) {
                try {
                    syncNow()
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // Offline or service away: the next push, poll or emit tries again.
                }
            }
        }
        webSocket?.connect()
        trigger.trySend(Unit)
    }

    private fun stopSync() {
        syncJob?.cancel()
        syncJob = null
        socket?.close()
        socket = null
    }

    private fun cryptoProvider(): CryptoProvider = crypto ?: cryptoProviderFactory().also { crypto = it }

    /** The envelope as it goes out: payload sealed when encryption is on; null without a key. */
    private suspend fun sealForPush(event: EventEnvelope): EventEnvelope? {
        if (!config.enableEncryption) return event
        val key = cryptoProvider().keyFor(event.eventType) ?: return null
        val plain = Json.encodeToString(JsonElement.serializer(), event.payload).toByteArray()
        val sealed = seal(key, plain, event.eventId.toByteArray())
        return event.copy(payload = JsonObject(mapOf(SEALED to JsonPrimitive(sealed))))
    }

    /** The envelope as it is stored: opened when sealed; left sealed (unreadable) without a key. */
    private suspend fun openFromPull(event: EventEnvelope): EventEnvelope {
        if (!config.enableEncryption) return event
        val sealed = (event.payload as? JsonObject)?.takeIf { it.keys == setOf(SEALED) } ?: return event
        val key = cryptoProvider().keyFor(event.eventType) ?: return event
        val plain = open(key, sealed.getValue(SEALED).jsonPrimitive.content, event.eventId.toByteArray())
        return event.copy(payload = Json.parseToJsonElement(plain.decodeToString()))
    }

    private companion object {
        const val DEVICE_ID = "deviceId"
        const val SEALED = "sealed"

        /** Fixed width, so that occurredAt sorts as text. */
        val INSTANT_FORMAT: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS'Z'").withZone(ZoneOffset.UTC)
    }
}
