/*
 * Immutable record carrying a type string and a payload kept as a plain string.
 */
package com.motorola.readyfor.plugin.appstreaming.msg

data class AppStreamStatusEvent(
    val type: String,
    val payload: String
)
