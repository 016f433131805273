/*
 * Carries a device's pairing request; the SerializedName keys fix the JSON field names even if
 * properties are renamed.
 */
package com.lenovo.hec.companionapp.pairing.data

import com.google.gson.annotations.SerializedName

import java.net.InetAddress

data class PairingRequest(
  @SerializedName("deviceId")
  val deviceId: String,
  @SerializedName("deviceName")
  val deviceName: String,
  @SerializedName("deviceAddress")
  val deviceAddress: InetAddress
)
