/*
 * Listens on a per-device screen-share notification topic and runs a key-exchange handshake,
 * tracked per correlation id, with each remote server that asks to share, then emits connection
 * info once a valid connect arrives. The device id and connection state from the repository pick
 * the topic; the callback flow subscribes `listener`, which parses each message and pushes it
 * through `producer` into `handlePayload`. Replies (`shakeN` steps or `failed` codes) are
 * published on the topic built from the sender's serverId. A separate health topic feeds
 * `pinglistener`, which stamps `lastOnlineTimestamp` that a main-looper watchdog polls every
 * second to drop the view when pings stop.
 */
package com.lenovo.hec.companionapp.messaging.domain

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.DisplayMetrics
import android.util.Log
import com.google.gson.Gson
import com.lenovo.hec.app.platform.api.TopicListener
import com.lenovo.hec.companionapp.appstate.domain.IAppStateRepository
import com.lenovo.hec.companionapp.base.usecase.BaseFlowUseCase
import com.lenovo.hec.companionapp.pairing.jpake.JPAKEManager
import com.lenovo.hec.companionapp.screenshare.domain.IPersistParametersRepository
import com.lenovo.hec.companionapp.screenshare.domain.IScreenSharingStateRepository
import com.lenovo.hec.companionapp.screenshare.domain.model.ConnectPersistParameters
import com.lenovo.hec.companionapp.screenshare.domain.model.PersistParametersPacket
import com.lenovo.hec.companionapp.utils.Keys
import com.syteza.continuity.board.impl.AppSDKHelper
import com.syteza.continuity.board.impl.IAppSDKHelper
import com.syteza.continuity.board.util.BoardUtils
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * One instance serves the whole app; every caller of `execute` gets the same shared flow, so its
 * listener, `producer` and handshake map are common to all of them.
 */
@Singleton
class ListenScreenSharingUseCase @Inject constructor(
    internal val repo: IMessagingRepository,
    private val appStateRepository: IAppStateRepository,
    private val persistParametersRepo: IPersistParametersRepository,
    private val screenSharingStateRepository: IScreenSharingStateRepository,
    private val applicationScope: CoroutineScope,
    @ApplicationContext private val context: Context,
) : BaseFlowUseCase<Unit, ScreenShareConnectionInfo>() {

    /**
     * True only when the app state is not "sharing started", so "valid" here means no screen share
     * is currently active.
     */
    private fun isValidStateForScreenSharing(): Boolean = !appStateRepository.isSharingStartedState()

    /**
     * Holds one handshake state per correlation id in a plain HashMap with no locking; an entry is
     * created by a "start" packet and removed by `reset`, `resetAll` or a newer start from the
     * same server.
     */
    private class HandshakeHandler() {
        data class HandshakeItem(
            private val basePacket: BasePacket,
            private val initialPayload: String
        ) {
            /**
             * Built from the client id and the peer's first payload; the reply for step 1 is
             * computed right here, so `payload` is ready before any call to `nextJPake`.
             */
            private val jpakeManager = JPAKEManager(basePacket.clientId, initialPayload)
            val serverId = basePacket.serverId
            var payload: String = jpakeManager.getFirstPayload()
            /**
             * Odd step numbers name the replies: 1 after start, then 3, 5 and so on, because
             * `incStep` adds 2 after each reply is sent.
             */
            var step = 1
            var isError = false

            /**
             * On an exception the error flag is set and `payload` keeps its previous value;
             * callers check `isError` before sending anything.
             */
            fun nextJPake(receivedPayload: String) {
                try {
                    payload = jpakeManager.getNextPayload(receivedPayload)
                } catch (e: Exception) {
                    isError = true
                }
            }

            val isComplete: Boolean get() = jpakeManager.isPairingComplete

            fun incStep() {
                step += 2
            }

            val symmetricKey: String? get() = jpakeManager.symmetricKey
        }

        // Keyed by correlationId; at most one entry per id, since a repeated start for the same id
        // replaces the old item.
        private val items = HashMap<String, HandshakeItem>()

        fun initHandshakeHandlerItem(basePacket: BasePacket, initialPayload: String) {
            val item = HandshakeItem(basePacket, initialPayload)
            items[basePacket.correlationId] = item
        }

        fun nextJPake(correlationId: String, receivedPayload: String) {
            val item = items[correlationId]
            if (item != null) {
                item.nextJPake(receivedPayload)
            }
        }

        fun incStep(correlationId: String) {
            val item = items[correlationId]
            if (item != null) {
                item.incStep()
            }
        }

        fun reset(correlationId: String) {
            items.remove(correlationId)
        }

        fun resetAll() {
            items.clear()
        }

        // Passes when no handshake is open or the id is already known, so while any handshake is
        // in progress a packet with a new id is refused.
        fun checkCorrelationId(correlationId: String): Boolean {
            return items.size == 0 || items.containsKey(correlationId)
        }

        // A "start" from a server that already has entries drops all of that server's handshakes
        // and returns true, letting the new id skip the correlation check. Example: items {A from
        // server S}, start with id B from S removes A and returns true. `filter` builds a new map,
        // so removing entries inside `forEach` does not touch the map being iterated.
        fun checkStartFromSameDevice(basePacket: BasePacket): Boolean {
            if (basePacket.verb == "start") {
                val sameItems = items.filter { it.value.serverId == basePacket.serverId }
                val foundSame = sameItems.isNotEmpty()
                sameItems.forEach { reset(it.key) }
                return foundSame
            }
            return false
        }

        fun getStep(correlationId: String): Int {
            val item = items[correlationId]
            return item?.step ?: 0
        }

        fun getPayload(correlationId: String): String {
            val item = items[correlationId]
            return item?.payload ?: ""
        }

        // An unknown id counts as an error, so a shake or connect for a handshake that was never
        // started or was already reset fails.
        fun isError(correlationId: String): Boolean {
            val item = items[correlationId]
            return item?.isError ?: true
        }

        // False for an unknown id, so connect is refused unless the key exchange finished for that
        // id.
        fun isComplete(correlationId: String): Boolean {
            val item = items[correlationId]
            return item?.isComplete ?: false
        }

        // Empty when the id is unknown; `handlePayload` only reads it after `isComplete` was true.
        fun getSymmetricKey(correlationId: String): String {
            val item = items[correlationId]
            return item?.symmetricKey ?: ""
        }
    }

    private val handshakeHandler = HandshakeHandler()

    companion object {
        private const val TAG = "ListenScreenSharingUseCase"
        private const val VERB_FAILED = "failed"
        private const val CODE_FAILED_JPAKE_STEP_UNKNOWN = "FAILED_JPAKE_STEP_UNKNOWN"
        private const val CODE_FAILED_UNKNOWN_VERB = "FAILED_UNKNOWN_VERB"
        private const val CODE_FAILED_INVALID_CONNECT_DATA = "FAILED_INVALID_CONNECT_DATA"
        private const val CODE_FAILED_STEP_TEMPLATE = "FAILED_JPAKE_STEP_%s"
        private const val CODE_DEVICE_ALREADY_IN_USE = "DEVICE_ALREADY_IN_USE"
        private const val CODE_INCORRECT_CORRELATION_ID = "INCORRECT_CORRELATION_ID"
        private const val CODE_DEVICE_LOCKED = "DEVICE_LOCKED"
        // Intervals are in milliseconds: both the disconnect and the resubscribe thresholds are 10
        // 000 ms.
        private const val ONE_SECONDS = 1000L
        private const val DISCONNECT_INTERVAL = 10 * ONE_SECONDS
        private const val RESUBSCRIBE_INTERVAL = 10 * ONE_SECONDS
    }

    private val gson = Gson()
    /**
     * Set each time the listening flow is collected; null before that, in which case `listener`
     * drops packets through the safe call.
     */
    internal var producer: ProducerScope<Pair<BasePacket, String>>? = null
    private val displayMetrics = context.resources.displayMetrics
    private val appScope = MainScope()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True while the watchdog loop is scheduled; false after it disconnected, until the next ping
     * posts it again.
     */
    private var isHealth = true
    val mutex = Mutex()

    // Health watchdog: drops the MQTT view when no health ping arrived for too long.
    private val runnable = object : Runnable {
        override fun run() {
            // Fires only after at least one ping was seen: with the last ping at 5 000 ms and now
            // at 15 001 ms the gap is 10 001 > 10 000, so the view is dropped and the loop stops;
            // otherwise it checks again one second later. `abs` makes a clock moved back by more
            // than 10 s also trigger.
            if (isHealth && lastOnlineTimestamp != 0L && abs(System.currentTimeMillis() - lastOnlineTimestamp) > DISCONNECT_INTERVAL) {
                Log.w("ListenScreenSharingUseCase", "run: disconnect!!! Case")
                AppSDKHelper.getInstance().disconnectMqttView()
                isHealth = false
            } else {
                handler.postDelayed(this, ONE_SECONDS)
            }
        }
    }

    init {
        // Starts the one-second polling loop; until the first ping the timestamp is 0 and each run
        // just reposts itself.
        handler.post(runnable)
    }

    var lastOnlineTimestamp: Long = 0L
    internal var oldClientScreenShareTopic: String? = null

    var lastDeviceId: String = ""
    /**
     * Runs on each message of the screen-share topic; packets that parse to null are dropped. The
     * result of `trySend` is ignored, so a packet refused by the channel is lost.
     */
    internal val listener: TopicListener = TopicListener { payload ->
        Timber.d("###: screenshare payload = $payload")
        val basePacket = parseBasePacket(payload) ?: return@TopicListener
        producer?.trySend(basePacket to payload)
    }

    /**
     * Each health ping restarts the watchdog if it had stopped, marks the SDK healthy and records
     * the ping time.
     */
    internal val pinglistener: TopicListener = TopicListener { payload ->
        if (!isHealth) {
            isHealth = true
            handler.post(runnable)
        }

        AppSDKHelper.getInstance().isHealth = true
        Timber.d("###: START pinglistener payload = $payload, producer = $producer")
        // Uses `lastDeviceId`, which stays empty until the device flow has emitted a device id.
        val clientScreenShareTopic = "\\loc\\groupid\\%s\\screenshare\\notifications".format(lastDeviceId)
        // A gap of more than 10 s since the previous ping re-registers the screen-share listener;
        // the mutex keeps this unsubscribe/subscribe pair from interleaving with the one in
        // `resubscribeTopic`.
        if (lastOnlineTimestamp != 0L && abs(System.currentTimeMillis() - lastOnlineTimestamp) > RESUBSCRIBE_INTERVAL ) {
            appScope.launch {
                mutex.withLock {
                    repo.unsubscribeToTopic(clientScreenShareTopic, listener)
                    repo.subscribeToTopic(clientScreenShareTopic, listener)
                }
            }
        }
        lastOnlineTimestamp = System.currentTimeMillis()
        Timber.d("###: END pinglistener payload = $payload, producer = $producer")
        // When the SDK reports no known devices, a get-device-list command is published on every
        // ping until the list fills.
        if (AppSDKHelper.getInstance().isUDCDeviceListEmpty) {
            Timber.d("udc device list is empty, get it manually")
            AppSDKHelper.getInstance().publishMessage(
                BoardUtils.formatMessage(
                    arrayOf("type", "command_type"),
                    arrayOf(IAppSDKHelper.TYPE_COMMAND, IAppSDKHelper.TYPE_COMMAND_GET_DEVICE_LIST)
                )
            )
        }
    }

    /**
     * Re-registers both listeners; only the screen-share pair runs under the mutex, and the health
     * topic uses `subscribeToTopic2`.
     */
    fun resubscribeTopic() {
        val clientScreenShareTopic = "\\loc\\groupid\\%s\\screenshare\\notifications".format(lastDeviceId)
        
        appScope.launch {
            mutex.withLock {
                Log.w("LogSubscribe", "resubscribeTopic - Resubscribe ScreenShare and Health topic.")
                repo.unsubscribeToTopic(clientScreenShareTopic, listener)
                repo.subscribeToTopic(clientScreenShareTopic, listener)
            }
            repo.unsubscribeToTopic("\$sys/health/connected_clients", pinglistener)
            repo.subscribeToTopic2("\$sys/health/connected_clients", pinglistener)
        }
    }

    /**
     * Started lazily by the first collector on the application scope and never stopped; replay 0
     * means a late collector sees only later connection info.
     */
    private val flow = createFlow()
        .shareIn(applicationScope, SharingStarted.Lazily, 0)

    override fun execute(params: Unit): Flow<ScreenShareConnectionInfo> = flow

    /**
     * A device id passes only while connected. Example: (A, connected) emits A; (A, disconnected)
     * maps to null and is filtered out; (A, connected) again is suppressed by
     * `distinctUntilChanged`, so the existing subscription keeps running. A new id makes
     * `flatMapLatest` cancel the old listening flow, whose `awaitClose` unsubscribes the old
     * topic.
     */
    private fun createFlow(): Flow<ScreenShareConnectionInfo> = combine(
        repo.currentDeviceId,
        repo.connected
    ) { deviceId, connected -> if (connected) deviceId else null }
        .filter { deviceId -> !deviceId.isNullOrEmpty() }
        .distinctUntilChanged()
        .flatMapLatest { deviceId ->
            lastDeviceId = deviceId.orEmpty()
            createListeningFlowNew("\\loc\\groupid\\%s\\screenshare\\notifications".format(lastDeviceId))
        }

    fun resetConnection() {
        handshakeHandler.resetAll()
    }

    /**
     * The buffer of 1 with DROP_LATEST fuses into this channel: while one packet is being handled,
     * one more can wait and any further packets are discarded. Only non-null results of
     * `handlePayload` reach collectors.
     */
    internal fun createListeningFlowNew(clientScreenShareTopic: String): Flow<ScreenShareConnectionInfo> = callbackFlow<Pair<BasePacket, String>?> {
        producer = this
        oldClientScreenShareTopic = clientScreenShareTopic
        repo.subscribeToTopic(clientScreenShareTopic, listener)
        awaitClose {
            unsubscribeFromTopic(oldClientScreenShareTopic, listener)
        }
    }.buffer(1, BufferOverflow.DROP_LATEST).filterNotNull()
        .map { (basePacket, payload) -> handlePayload(basePacket, payload) }
        .filterNotNull().onEach {
            Timber.d("###: screenshare - connection info emitted")
        }

    /**
     * Runs from `awaitClose`, which cannot suspend, so the unsubscribe is launched on the
     * application scope.
     */
    internal fun unsubscribeFromTopic(topic: String?, listener: TopicListener) {
        topic ?: return
        Timber.e("###: remove screensharing listener topic=$topic")
        applicationScope.launch {
            // Clears the stored topic only if it still names this one, so a topic saved by a newer
            // subscription is kept.
            if (oldClientScreenShareTopic == topic) oldClientScreenShareTopic = null
            repo.unsubscribeToTopic(topic, listener)
        }
    }

    /**
     * Order matters: failed, persist_parameters and disconnect are handled before any state check;
     * every other verb must first pass the busy, correlation and screen-on checks. Only "connect"
     * falls through to build a result; every other path returns null or a disconnect/failed info.
     */
    internal suspend fun handlePayload(basePacket: BasePacket, payload: String): ScreenShareConnectionInfo? {
        Timber.d("###: screenshare - verb=${basePacket.verb}")
        if (basePacket.verb == VERB_FAILED) {
            val correlationId = basePacket.correlationId ?: ""
            handshakeHandler.reset(correlationId)
            // A failed packet ends that handshake and returns fixed marker values: correlationId
            // "failed" and serverId "!!!".
            return ScreenShareConnectionInfo(
                correlationId = VERB_FAILED,
                ip = "",
                audio = true,
                autoConnect = true,
                mode = "",
                scale = Keys.SCREEN_SHARE_SCALE_DEFAULT,
                serverId = "!!!",
                encryptionIdentity = "",
                encryptionPairingKey = ""
            )
        } else if (basePacket.verb == "persist_parameters") {
            val persistParameters = parsePersistParametersPacket(payload)
            if (persistParameters != null) {
                Timber.d("###: screenshare - persist_parameters emit=$persistParameters")
                persistParametersRepo.emitParameters(persistParameters)
            }
            return null
        } else if (basePacket.verb == "disconnect") {
            // A disconnect is ignored when no share is active or when it comes from a server other
            // than the one currently sharing.
            if (isValidStateForScreenSharing()) {
                Timber.d("###: screenshare - already disconnected, skip")
                return null
            }
            val screenSharingConnected = screenSharingStateRepository.getScreenSharingState()
            if (screenSharingConnected?.serverId != basePacket.serverId) {
                Timber.d("###: screenshare - got disconnect from another server, skip")
                return null
            }
            val info = ScreenShareConnectionInfo(
                correlationId = basePacket.correlationId,
                ip = "",
                audio = true,
                autoConnect = true,
                mode = "extend",
                scale = Keys.SCREEN_SHARE_SCALE_DEFAULT,
                serverId = basePacket.serverId,
                encryptionIdentity = basePacket.clientId,
                encryptionPairingKey = "", 
                isDisconnect = true
            )
            handshakeHandler.resetAll()
            return info
        }

        // While sharing, only the server already connected may continue; any other gets
        // DEVICE_ALREADY_IN_USE and its handshake entry is removed.
        if (!isValidStateForScreenSharing()) {
            val screenSharingConnected = screenSharingStateRepository.getScreenSharingState()
            if (screenSharingConnected?.serverId != basePacket.serverId) {
                sendFailed(basePacket, CODE_DEVICE_ALREADY_IN_USE)
                return null
            }
        }

        if (!handshakeHandler.checkStartFromSameDevice(basePacket)) {
            if (!handshakeHandler.checkCorrelationId(basePacket.correlationId)) {
                // `noReset` keeps the other id's handshake alive; only the sender is told its id
                // was refused.
                sendFailed(basePacket, CODE_INCORRECT_CORRELATION_ID, true)
                return null
            }
        }

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // With the screen off the sender gets DEVICE_LOCKED and its handshake is reset, so it must
        // start again.
        if (!pm.isInteractive) { 
            sendFailed(basePacket, CODE_DEVICE_LOCKED)
            return null
        }

        // Start creates or replaces the entry, sends the step-1 reply and moves the step to 3.
        if (basePacket.verb == "start") {
            val handshakePacket = parseHandshakePacket(payload)
            if (handshakePacket == null) {
                // Always step 1 here, giving the code FAILED_JPAKE_STEP_1.
                val code = CODE_FAILED_STEP_TEMPLATE.format(1)
                sendFailed(basePacket, code)
                return null
            }
            handshakeHandler.initHandshakeHandlerItem(basePacket, handshakePacket.jpake)

            val step = handshakeHandler.getStep(basePacket.correlationId)
            val jpakePayload = handshakeHandler.getPayload(basePacket.correlationId)
            sendJPakeResponse(basePacket, step, jpakePayload)
            handshakeHandler.incStep(basePacket.correlationId)
            return null
        } else if (basePacket.verb.startsWith("shake")) {
            if (handshakeHandler.isError(basePacket.correlationId)) {
                sendFailed(basePacket, CODE_FAILED_JPAKE_STEP_UNKNOWN)
                return null
            }

            val handshakePacket = parseHandshakePacket(payload)
            if (handshakePacket == null) {
                val errorStep = handshakeHandler.getStep(basePacket.correlationId)
                val code = CODE_FAILED_STEP_TEMPLATE.format(errorStep)
                sendFailed(basePacket, code)
                return null
            }
            handshakeHandler.nextJPake(basePacket.correlationId, handshakePacket.jpake)

            if (handshakeHandler.isError(basePacket.correlationId)) {
                val errorStep = handshakeHandler.getStep(basePacket.correlationId)
                val code = CODE_FAILED_STEP_TEMPLATE.format(errorStep)
                sendFailed(basePacket, code)
                return null
            }

            val step = handshakeHandler.getStep(basePacket.correlationId)
            val jpakePayload = handshakeHandler.getPayload(basePacket.correlationId)
            sendJPakeResponse(basePacket, step, jpakePayload)
            handshakeHandler.incStep(basePacket.correlationId)
            return null
        } else if (basePacket.verb == "connect") {
            // Connect needs a finished exchange; the code carries the current step, e.g.
            // FAILED_JPAKE_STEP_5 after one shake, or FAILED_JPAKE_STEP_0 for an unknown id.
            if (handshakeHandler.isError(basePacket.correlationId) || !handshakeHandler.isComplete(basePacket.correlationId)) {
                val errorStep = handshakeHandler.getStep(basePacket.correlationId)
                val code = CODE_FAILED_STEP_TEMPLATE.format(errorStep)
                sendFailed(basePacket, code)
                return null
            }
        } else {
            sendFailed(basePacket, CODE_FAILED_UNKNOWN_VERB)
            return null
        }
        // A connect body that parses to null returns nothing, sends no reply and leaves the
        // handshake open.
        val connectPacketValidated = parseHandshakeConnectPacket(payload)
            ?: return null

        if (!checkConnectPacket(connectPacketValidated)) {
            sendFailed(basePacket, CODE_FAILED_INVALID_CONNECT_DATA)
            return null
        }

        // Audio is on when the field is "on" or absent and off for any other value; mode defaults
        // to "extend" and scale to the default key.
        val info = ScreenShareConnectionInfo(
            correlationId = connectPacketValidated.correlationId,
            ip = connectPacketValidated.ip,
            audio = connectPacketValidated.audio?.equals("on") ?: true,
            autoConnect = true,
            mode = connectPacketValidated.mode ?: "extend",
            scale = connectPacketValidated.scale ?: Keys.SCREEN_SHARE_SCALE_DEFAULT,
            serverId = basePacket.serverId,
            encryptionIdentity = basePacket.clientId,
            encryptionPairingKey = handshakeHandler.getSymmetricKey(basePacket.correlationId)
        )
        // Clears every pending handshake, not just this id, once a connection is handed out.
        handshakeHandler.resetAll()
        return info
    }

    private fun checkConnectPacket(handshakeConnectPacket: HandshakeConnectPacket): Boolean {
        return handshakeConnectPacket.serverId.isNotBlank() && handshakeConnectPacket.ip.isNotBlank()
    }

    private suspend fun sendJPakeResponse(
        basePacket: BasePacket,
        step: Int,
        jpake: String
    ) {
        // Replies go to the topic named by the sender's serverId, not by `lastDeviceId`.
        val clientScreenShareTopic = "\\loc\\groupid\\%s\\screenshare\\notifications".format(basePacket.serverId)
        // Sends the local screen size and densities with each step, read from the display metrics
        // held since construction.
        val response = HandshakePacket(
            correlationId = basePacket.correlationId,
            verb = "shake" + step.toString(),
            clientId = basePacket.clientId,
            serverId = basePacket.serverId,
            jpake = jpake,
            resolutionY = displayMetrics.heightPixels.toString(),
            resolutionX = displayMetrics.widthPixels.toString(),
            dpiX = displayMetrics.xdpi.toString(),
            dpiY = displayMetrics.ydpi.toString(),
        )
        val sResponse = gson.toJson(response)
        Timber.d("###: screenshare - send = $sResponse")

        repo.send(
            topic = clientScreenShareTopic,
            payload = sResponse
        )
    }

    private suspend fun sendFailed(
        basePacket: BasePacket,
        code: String,
        noReset: Boolean = false
    ) {
        // By default the sender's handshake entry is dropped, so a later shake or connect for it
        // fails as unknown.
        if (!noReset) {
            handshakeHandler.reset(basePacket.correlationId)
        }
        val clientScreenShareTopic = "\\loc\\groupid\\%s\\screenshare\\notifications".format(basePacket.serverId)
        val response = FailedPacket(
            correlationId = basePacket.correlationId,
            verb = VERB_FAILED,
            code = code
        )
        val sResponse = gson.toJson(response)
        Timber.d("###: screenshare - send failed = $sResponse")

        repo.send(
            topic = clientScreenShareTopic,
            payload = sResponse
        )
    }

    private fun parseBasePacket(payload: String?): BasePacket? {
        if (payload == null) return null
        return gson.fromJson(payload, BasePacket::class.java)
    }

    private fun parseHandshakePacket(payload: String?): HandshakePacket? {
        if (payload == null) return null
        return gson.fromJson(payload, HandshakePacket::class.java)
    }

    private fun parseHandshakeConnectPacket(payload: String?): HandshakeConnectPacket? {
        if (payload == null) return null
        return gson.fromJson(payload, HandshakeConnectPacket::class.java)
    }

    /**
     * Null payload gives null; otherwise the parsed packet is mapped field by field.
     */
    private fun parsePersistParametersPacket(payload: String?): ConnectPersistParameters? {
        return payload
            ?.let { gson.fromJson(it, PersistParametersPacket::class.java) }
            .mapPersistParameters()
    }

    /**
     * Uses the same audio rule as connect: "on" or absent is true, any other value false.
     */
    private fun PersistParametersPacket?.mapPersistParameters(): ConnectPersistParameters? {
        return this?.let {
            ConnectPersistParameters(
               correlationId,
               verb,
               clientId,
               serverId,
               mode,
               audio?.equals("on") ?: true,
               scale
            )
        }
    }
}
