/*
 * Immutable record pairing a package string with integer status and error codes.
 */
package com.motorola.readyfor.plugin.appstreaming.msg

data class AppStreamStatus(
    val pkg: String,
    val status: Int,
    val error: Int
)
