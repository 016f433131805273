package com.motorola.readyfor.plugin.filetransfer.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.Inet4Address

object ConnectivityUtils {

    /**
     * IPv4 address of the active network, or an empty string when there is none.
     */
    fun getMyIpAddress(context: Context): String {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val link = cm?.getLinkProperties(cm.activeNetwork) ?: return ""
        return link.linkAddresses.map { it.address }.firstOrNull { it is Inet4Address }?.hostAddress ?: ""
    }

    fun isConnectedOverWifi(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
