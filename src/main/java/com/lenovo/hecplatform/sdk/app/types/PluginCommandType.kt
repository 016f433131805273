package com.lenovo.hecplatform.sdk.app.types

enum class PluginCommandType {
    /**
     * Command is handled by the plugin only (i.e. implemented inside the plugin)
     */
    Local,

    /**
     * Command will be send to the actual device. This implies that the plugin has a device connection.
     */
    Connected
}
