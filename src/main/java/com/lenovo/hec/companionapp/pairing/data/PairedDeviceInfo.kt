/*
 * Holds a paired device's identity and network endpoint, with the port kept as text.
 */
package com.lenovo.hec.companionapp.pairing.data

data class PairedDeviceInfo(
  val id: String,
  val name: String,
  val type: String,
  val ip: String,
  val port: String
)
