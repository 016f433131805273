/*
 * Connect request packet; appVersion and deviceModel get default values, and deviceModel reads
 * Build.MODEL each time a packet is built without one.
 */
package com.lenovo.hec.companionapp.screenshare.domain.model

import android.os.Build

data class ConnectRequestPacket(
   val correlationId:String,
   val verb:String,
   val clientId:String,
   val serverId: String,
   val mode: String?,
   val audio: String?,
   val scale: Int?,
   val appVersion: String = "2.1.0.156",
   val deviceModel: String = Build.MODEL,

)
