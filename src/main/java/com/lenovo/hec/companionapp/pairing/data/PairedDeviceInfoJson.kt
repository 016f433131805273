/*
 * Turns a PairedDeviceInfo into a JSON string using Gson with default settings.
 */
@file:JvmName("PairedDeviceInfoKt")

package com.lenovo.hec.companionapp.pairing.data

import com.google.gson.Gson

fun PairedDeviceInfo.toJSON(): String {
  val gson = Gson()
  return gson.toJson(this)
}
