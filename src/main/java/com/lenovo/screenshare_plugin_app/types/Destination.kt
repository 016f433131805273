/*
 * Holds three immutable strings; as a plain class, instances compare by reference.
 */
package com.lenovo.screenshare_plugin_app.types

class Destination (
    val deviceId: String,
    val pluginId: String,
    val correlationId: String
)
