/*
 * Immutable record of a verb, a remote device id and a context string, with data-class equality.
 */
package com.motorola.readyfor.plugin.appstreaming.msg

data class AppStreamEvent(
    val verb: String,
    val remoteDeviceId: String,
    val context: String
)
