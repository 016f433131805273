/*
 * Drives the landing page through pairing. onCreated starts the detail listener, broadcaster and
 * receiver, shows the device name, then enters Paired or NotPaired based on getPairedDevice.
 * NotPaired starts pairing with callbacks that move to Paired on success. Paired listens for a
 * remote unpair that returns to NotPaired. onDestroyed stops every component started here.
 */
package com.lenovo.hec.companionapp

import com.lenovo.hec.companionapp.companiondevicedetail.CompanionDeviceDetailListener
import com.lenovo.hec.companionapp.discovery.Broadcaster
import com.lenovo.hec.companionapp.discovery.DeviceDiscoveryInfo
import com.lenovo.hec.companionapp.mqtt.udp.wrapper.Receiver
import com.lenovo.hec.companionapp.pairing.PairingService
import timber.log.Timber

class LandingPagePresenter(
    private val broadcaster: Broadcaster,
    private val pairingService: PairingService,
    private val deviceInfo: DeviceDiscoveryInfo,
    private val landingPageView: LandingPageContract.View,
    private val receiver: Receiver,
    private val deviceDetailUpdateListener: CompanionDeviceDetailListener
) :
    LandingPageContract.Presenter {

    override fun onCreated() {

        deviceDetailUpdateListener.start()
        broadcaster.start(BuildConfig.broadcastInterval)
        receiver.start()
        landingPageView.setDeviceName(deviceInfo.name)
        val pairedDevice = pairingService.getPairedDevice()
        if (pairedDevice != null) {
            setPaired(pairedDevice.name)
        } else {
            Timber.d("SetNotPaired on create if android not in paired state")
            setNotPaired()
        }
    }

    override fun onUnpairClicked(deviceName: String) {
        landingPageView.showUnpairConfirmationDialog(deviceName)
    }

    override fun onDestroyed() {
        broadcaster.stop()
        Timber.d("Stop pairing service from presenter onDestroy")
        pairingService.stop()
        pairingService.stopUnpair()
        receiver.stop()
        deviceDetailUpdateListener.stop()
    }

    override fun onUnpairConfirmed() {
        // Unpairing comes first, and setNotPaired then restarts pairing.
        pairingService.unpair()
        Timber.d("SetNotPaired on unpair from android")
        setNotPaired()
    }

    private fun setNotPaired() {
        Timber.d("Invoke pairing service from setNotPaired")
        // Pairing is started before the view is told it is NotPaired.
        startPairing()
        landingPageView.onStateUpdated(NotPaired)
    }

    private fun setPaired(name: String) {
        landingPageView.onStateUpdated(Paired(name))
        // The handler re-enters setNotPaired, which restarts pairing, so the two states keep
        // alternating.
        pairingService.listenUnpairRequest {
            Timber.d("SetNotPaired on unpair from windows")
            setNotPaired() }
    }

    private fun startPairing() {
        // The lambdas are, in order: a supplier that reads the view's current code lazily; a
        // success handler that restarts broadcasting and enters Paired; and two handlers that stop
        // and restart the broadcaster.
        pairingService.start(
            { landingPageView.pairingCode },
            { pairedDeviceName ->
                broadcaster.start(BuildConfig.broadcastInterval)
                setPaired(pairedDeviceName)
              },
            { broadcaster.stop() },
            { broadcaster.start(BuildConfig.broadcastInterval) }
        )
    }
}
