/*
 * Serializable width/height pair; as a plain class, instances compare by reference.
 */
package com.lenovo.screenshare_plugin_app.types

import kotlinx.serialization.Serializable

@Serializable
class Resolution(
    val width: Int,
    val height: Int
)
