package com.lenovo.hecplatform.sdk.plugin

/**
 * Failure of a Plugin SDK request, carrying the agent's error message.
 */
open class PluginSDKException(message: String) : Exception(message)

/**
 * The Plugin SDK requires the [packageNames] to be installed on the device.
 */
class PluginSDKDependencyException(val packageNames: List<String>) :
    PluginSDKException("Plugin SDK requires the following package name(s) to be installed on the device: " +
            packageNames.joinToString(", "))
