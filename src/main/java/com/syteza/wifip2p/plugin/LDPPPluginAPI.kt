/*
 * Collects the command strings for scanning, connecting, checking connection status and
 * advertising, plus a fixed plugin identifier, as compile-time constants in the companion object.
 */
package com.syteza.wifip2p.plugin

class LDPPPluginAPI {

    companion object {
        const val commandStartRequestList = "startScanDevice"
        const val commandStopRequestList = "stopScanDevice"

        const val commandRequestConnect = "establishConnect"
        const val commandRequestConnectStatus = "requestConnectStatus"

        const val commandStartAdvertise = "startAdvertise"
        const val commandStopAdvertise = "stopAdvertise"

        const val PLUGIN_ID : String = "519a7764-f075-4b66-b812-d09fadad48ea"
    }

    val tag = "LDPPPluginAPI"

}
