/*
 * Immutable data holder: device MACs, name, type, optional user name, ability.
 */
package com.syteza.wifip2p.plugin

data class DeviceLDPPResult(
    val bluetoothMac: String,
    val bleMac: String,
    val deviceName: String,
    val deviceType: Int,
    val userName: String?,
    val ability: Int,
)
