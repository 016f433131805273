/*
 * Pairs a type string with a payload string; both are kept as raw, uninterpreted text.
 */
package com.motorola.readyfor.plugin.filetransfer.types

data class CustomMessagePayload(
    val type: String,
    val payload: String,
)
