/*
 * Holds handshake request values; when to is omitted, it defaults to 90 and dn must be passed by
 * name.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class HandShakeRequest(
    val ci:String,
    val fn:String,
    val ip:String,
    val pt:Long,
    val tb:Long,
    val nf:Int,
    val to: Long = 90,
    val dn: String
)
