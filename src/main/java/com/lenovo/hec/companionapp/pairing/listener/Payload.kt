/*
 * Reassembles a payload that arrives as JSON chunks on one MQTT-UDP topic. start parses matching
 * packets into Chunk objects and gathers them in a concurrent set. After a quiet period that
 * scales with the chunk count, it sends the missing indexes back to the latest sender on a
 * missed-packets topic. Collection ends once the set holds as many chunks as the count says, and
 * the pieces are joined in index order, all within one timeout.
 */
package com.lenovo.hec.companionapp.pairing.listener

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lenovo.hec.companionapp.BuildConfig
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Sender
import com.lenovo.hec.companionapp.payloadchunkutil.Chunk
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList
import ru.dz.mqtt_udp.PublishPacket
import timber.log.Timber

class Payload(
    private val topic: String,
    private val remoteDeviceId: String,
    private val dispatcherProvider: DispatcherProvider,
    private val packetSender: Sender,
    private val receiver: Receiver
) {
    private val packetsFlow: SharedFlow<PublishPacket> = receiver.packets

    /**
     * The map step in start sets this before handleMissedIndexes reads it, so reports go to the
     * sender of the most recent chunk.
     */
    private lateinit var inetAddress: InetAddress
    private val gson = Gson()
    private val receivedChunks: MutableSet<Chunk> = ConcurrentHashMap.newKeySet<Chunk>()

    suspend fun start(): String =
        withContext(dispatcherProvider.io()) {
            withTimeout(RECEIVE_PACKET_TIMEOUT) {
                packetsFlow.filter {
                    it.topic == topic && !it.valueString.isNullOrBlank()
                }
                    .map {
                        Timber.d("Received packet in topic ${it.topic}")
                        inetAddress = it.from.inetAddress
                        parseChunk(it.valueString)
                    }
                    .filterNotNull()
                    .onEach { chunk ->
                        if (receivedChunks.size == 1 && receivedChunks.elementAt(0).n != chunk.n) {
                            // A single stored chunk whose total n differs from the new one is
                            // dropped, so collection restarts under the new count.
                            receivedChunks.clear()
                        }
                        receivedChunks.add(chunk)
                    }
                    // wait in proportion to the expected packet count before checking for gaps
                    .debounce { chunk -> chunk.n.coerceAtLeast(0) * AVG_WAITING_TIME_PER_PACKET }
                    .onEach { chunk -> handleMissedIndexes(chunk.n) }
                    .takeWhile { chunk -> receivedChunks.size < chunk.n }
                    .toList()
                // Reached when takeWhile stops, once the set size reaches the latest chunk's n.
                // Chunks with i = 2, 0, 1 are joined as d0 + d1 + d2.
                return@withTimeout receivedChunks.sortedBy { it.i }.joinToString(separator = "") {
                    it.d
                }
            }
        }

    private fun handleMissedIndexes(totalCount: Int) {
        val chunkIndexes = receivedChunks.map(Chunk::i)
        // Indexes run from 0 to totalCount - 1. With 5 chunks and indexes {0, 1, 3}, the missed
        // list is [2, 4].
        val missed = totalCount.minus(1)
            .findMissedIndexes(chunkIndexes)
            .take(MAX_MISSED_INDEXES)

        Timber.d("Sending missed indices - $missed")
        // An empty list means nothing is missing. resetFlow is called, and an empty value is still
        // sent.
        if (missed.isEmpty()) {
            receiver.resetFlow()
        }
        packetSender.send(
            topic = "companion/missed-packets/$remoteDeviceId",
            value = missed.joinToString(","),
            inetAddress = inetAddress
        )
    }

    private fun parseChunk(valueString: String): Chunk? {
        // Malformed JSON yields null, which filterNotNull drops. Other exceptions propagate.
        return try {
            Timber.d("Received payload $valueString")
            return gson.fromJson(valueString, Chunk::class.java)
        } catch (e: JsonSyntaxException) {
            Timber.e(e, "Unable to parse chunk from json")
            return null
        }
    }

    private fun Int.findMissedIndexes(indexes: List<Int>): List<Int> {
        val known = indexes.toHashSet()
        return (0..this).asSequence()
            .filterNot(known::contains)
            .take(MAX_MISSED_INDEXES)
            .toList()
    }

    companion object {
        /**
         * On expiry, withTimeout throws TimeoutCancellationException out of start.
         */
        val RECEIVE_PACKET_TIMEOUT: Long = BuildConfig.receiverPacketTimeout

        /**
         * Milliseconds per expected chunk, so n = 10 debounces for 2000 ms.
         */
        const val AVG_WAITING_TIME_PER_PACKET = 200L

        // maximum number of missed indexes reported in one request
        const val MAX_MISSED_INDEXES = 30
    }
}
