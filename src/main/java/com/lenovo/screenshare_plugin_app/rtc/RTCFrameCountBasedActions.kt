package com.lenovo.screenshare_plugin_app.rtc

import com.lenovo.screenshare_plugin_app.util.CustomLogger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.webrtc.PeerConnection
import org.webrtc.RTCStatsReport

/**
 * Runs frame count based actions on the given [PeerConnection].
 *
 * <p>How it works ?</p>
 * (1) An executor runs periodically after [initialDelay], every [interval] seconds.
 * (2) Stats are fetched only while the PeerConnection is in the CONNECTED state.
 * (3) The received video frame count is compared with the previous stats report.
 * (4) The frame delta is passed to onTrigger.
 *
 *
 * <br>action is run with the frame delta whenever onTrigger returns true
 *
 */
class RTCFrameCountBasedActions(
    private val peerConnection: PeerConnection,
    private val initialDelay: Long,
    private val interval: Long,
    private val onTrigger: (Int) -> Boolean,
    private val action: (Int) -> Unit
) {

    /**
     * The first connected tick only stores a baseline, so onTrigger first sees a delta on the
     * second report.
     */
    private var lastReport: RTCStatsReport? = null
    /**
     * One thread, so ticks never overlap. The getStats callback may still run on a WebRTC thread.
     */
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    fun run() {
        executor.scheduleAtFixedRate(
            {
                // Skipped ticks leave lastReport unchanged, so the next delta spans the whole gap.
                // For example, 300 frames, then two disconnected ticks, then 450 frames gives a
                // delta of 150.
                if (peerConnection.connectionState() != PeerConnection.PeerConnectionState.CONNECTED)
                    return@scheduleAtFixedRate

                peerConnection.getStats {
                    lastReport?.apply {
                        runActionOnConditionMet(this, it)
                    }
                    lastReport = it
                }
            },
            initialDelay,
            interval,
            TimeUnit.SECONDS
        )
    }

    fun shutdownNow() {
        executor.shutdownNow()
    }

    private fun runActionOnConditionMet(
        previousReport: RTCStatsReport,
        newReport: RTCStatsReport
    ) {
        try {
            // With no inbound video entry, first throws NoSuchElementException. A missing member
            // gives "null".toInt(), which throws NumberFormatException. Both are logged and the
            // action is skipped.
            val delta = framesReceived(newReport) - framesReceived(previousReport)
            if (onTrigger(delta)) {
                action(delta)
            }
        } catch (exception: Exception) {
            CustomLogger.e("RTCFrameCount", "ignoring exception while calculating frame count delta: $exception")
        }
    }

    private fun framesReceived(report: RTCStatsReport): Int {
        // Only the first inbound video stream entry is counted.
        return report.statsMap.entries.first {
            it.key.startsWith("RTCInboundRTPVideoStream")
        }.value.members["framesReceived"].toString()
            .toInt()
    }
}
