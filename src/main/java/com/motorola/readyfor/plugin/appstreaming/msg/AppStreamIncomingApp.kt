/*
 * Immutable pair of a package string and an integer user id.
 */
package com.motorola.readyfor.plugin.appstreaming.msg

data class AppStreamIncomingApp(
    val pkg: String,
    val userId: Int
)
