/*
 * Holds two flags that narrow device listings to online or same-LAN devices.
 */
package com.lenovo.hec.app.platform.api

class DeviceFilter(
    val onlineOnly: Boolean,
    val sameLANOnly: Boolean,
)
