/*
 * Splits a payload into chunks of at most MAX_CHUNK_SIZE and sends each one as JSON through the
 * Sender. It then asks MissedPackets for the missing indices and resends those chunks until none
 * are reported or the retry threshold is reached. Chunks are kept by index in sentPackets. Because
 * send records the topic and address, resend relies on send having run first.
 */
package com.lenovo.hec.companionapp.pairing

import com.google.gson.Gson
import com.lenovo.hec.companionapp.BuildConfig
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Sender
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.exception.RetryThresholdExceededException
import com.lenovo.hec.companionapp.pairing.listener.MissedPackets
import com.lenovo.hec.companionapp.payloadchunkutil.Chunk
import com.lenovo.hec.companionapp.payloadchunkutil.chunkPayload
import java.io.IOException
import java.net.InetAddress
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import timber.log.Timber

class PairingSender(
    private val dispatcherProvider: DispatcherProvider,
    private val receiver: Receiver,
    private val missedPackets: MissedPackets,
    private val packetSender: Sender
) {

    /**
     * Set by send; calling resend before any send throws UninitializedPropertyAccessException.
     */
    private lateinit var inetAddress: InetAddress
    private lateinit var topic: String
    private val gson = Gson()
    private val sentPackets = HashMap<Int, Chunk>()

    @Throws(RetryThresholdExceededException::class, IOException::class, TimeoutCancellationException::class)
    suspend fun send(topic: String, payload: String, inetAddress: InetAddress) {
        this.topic = topic
        this.inetAddress = inetAddress
        withContext(dispatcherProvider.io()) {
            chunkPayload(payload, MAX_CHUNK_SIZE)
                .onEachIndexed { index, chunk ->
                    val data = gson.toJson(chunk)
                    // The chunk is stored before it is sent, so a later report that this index was
                    // missed can be resent.
                    sentPackets[index] = chunk
                    Timber.d("Sending payload $data")
                    packetSender.send(topic, data, inetAddress)
                }
            // Runs in the IO context after every chunk has gone out. As a result, send returns
            // only once no indices are reported missing, or it throws.
            processMissedPackets()
        }
    }

    // Resends reported missing chunks until none are missing or the retry limit is hit.
    @Throws(TimeoutCancellationException::class)
    suspend fun processMissedPackets() {
        var retries = 0
        // An empty first report ends the method without any resend.
        var missingIndices = missedPackets.start()
        Timber.d("Received missing indices - $missingIndices")
        while (missingIndices.isNotEmpty()) {
            // With a threshold of 3, three resend rounds are allowed and the fourth non-empty
            // report throws. With a threshold of 0, the first non-empty report throws.
            if (retries == RETRY_THRESHOLD) {
                throw RetryThresholdExceededException()
            }
            retries++
            receiver.resetFlow()
            resend(missingIndices)
            missingIndices = missedPackets.start()
            Timber.d("Received missing indices - $missingIndices")
        }
    }

    suspend fun resend(missedIndexes: List<Int>) {
        withContext(dispatcherProvider.io()) {
            missedIndexes.forEach { index ->
                // Stops at the first index that has no stored chunk.
                val packet = sentPackets[index] ?: return@withContext
                val data = gson.toJson(packet)
                Timber.d("Resending packet #$index - $data")
                packetSender.send(topic, data, inetAddress)
            }
        }
    }

    companion object {
        val RETRY_THRESHOLD: Int = BuildConfig.senderRetryThreshold
        /**
         * Passed to chunkPayload as the chunk size limit.
         */
        const val MAX_CHUNK_SIZE = 500
    }
}
