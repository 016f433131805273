/*
 * Gson serialization for discovery info, plus name-length constants.
 */
package com.lenovo.hec.companionapp.discovery

import com.google.gson.Gson

fun DeviceDiscoveryInfo.toJSON(): String = Gson().toJson(this)

const val NAME_SUFFIX = "..."
const val NAME_MAX_LIMIT = 31
