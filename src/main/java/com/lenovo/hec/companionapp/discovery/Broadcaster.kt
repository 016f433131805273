/*
 * Periodically announces this device on the discovery topic. Each loop reads the paired device,
 * writes the port and paired id into the shared DeviceDiscoveryInfo, serializes it, and sends it
 * once on the default route. It sends a second time to the paired device's IP when one exists.
 * start launches the loop on the IO dispatcher and keeps its Job, and stop cancels that Job.
 */
package com.lenovo.hec.companionapp.discovery

import com.lenovo.hec.companionapp.coroutines.dispatchers.DefaultDispatcherProvider
import com.lenovo.hec.companionapp.coroutines.dispatchers.DispatcherProvider
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Sender
import com.lenovo.hec.companionapp.pairing.PairingService
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

class Broadcaster(
    private val deviceDiscoveryInfo: DeviceDiscoveryInfo,
    private val dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider(),
    private val pairingService: PairingService,
    private val sender: Sender
) : BroadcastContract.Broadcaster {

    private var job: Job? = null

    override fun start(broadcastInterval: Long) {
        val currentJob = job
        // While a loop is running, start does nothing, so repeated calls never create parallel
        // broadcasters. After stop, a new loop launches.
        if (currentJob?.isActive == true) {
            return
        }
        job = startBroadcastingJob(broadcastInterval)
    }

    private fun startBroadcastingJob(broadcastInterval: Long): Job {
        return CoroutineScope(dispatcherProvider.io()).launch {
            while (isActive) {
                try {
                    val pairedDevice = pairingService.getPairedDevice()

                    deviceDiscoveryInfo.port = "1883"
                    // With no paired device the id is an empty string.
                    deviceDiscoveryInfo.pairedDeviceId = pairedDevice?.id ?: ""
                    val data = deviceDiscoveryInfo.toJSON()

                    sender.send(DISCOVERY_TOPIC, data)

                    // Also send directly to the paired device's address
                    pairedDevice?.let {
                        sender.send(DISCOVERY_TOPIC, data, InetAddress.getByName(pairedDevice.ip))
                    }
                } catch (throwable: Throwable) {
                    Timber.tag("Error Sending Packets").e(throwable.message, throwable)
                }
                // delay suspends cancellably, so stop ends the loop here.
                delay(broadcastInterval)
            }
        }
    }

    override fun stop() {
        job?.cancel()
    }

    companion object {
        const val DISCOVERY_TOPIC = "companion/discovery"
    }
}
