/*
 * Immutable value pairing a companion device id with its IP address and port.
 */
package com.lenovo.hec.companionapp.companiondevicedetail.data

import java.net.InetAddress

data class CompanionDeviceDetail(
    val id: String,
    val ip: InetAddress,
    val port: String
)
