/*
 * Carries a correlation id and a stop reason; reasonDesc may be omitted and then defaults to null.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class RemoteStopPluginRequest(
    val correlationId:String,
    val reason:String,
    val reasonCode:Int,
    val reasonDesc:String? = null
)
