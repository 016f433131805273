/*
 * Discovery payload that Gson serializes under these keys. pairedDeviceId and port are mutable so
 * the broadcaster can refresh them before each send.
 */
package com.lenovo.hec.companionapp.discovery

import com.google.gson.annotations.SerializedName

data class DeviceDiscoveryInfo(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String,
    @SerializedName("appVersion") val appVersion: String?,
    @SerializedName("osVersion") val osVersion: String?,
    @SerializedName("deviceModel") val deviceModel: String?,
    var pairedDeviceId: String,
    var port: String
)
