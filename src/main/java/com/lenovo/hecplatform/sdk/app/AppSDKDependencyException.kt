package com.lenovo.hecplatform.sdk.app

/**
 * An exception indicating that the App SDK requires the specific [packageNames] to be installed on
 * the device.
 */
class AppSDKDependencyException(val packageNames: List<String>) :
    AppSDKException(formatMessage(packageNames))

private fun formatMessage(packageNames: List<String?>): String {

    var s = "App SDK requires the following package name(s) to be installed on the device: "

    var separator = ""
    for (name in packageNames) {
        // Names are joined with ", ", e.g. [a, b] ends with "a, b". An empty list leaves only the
        // prefix.
        s += "$separator$name"
        separator = ", "
    }

    return s
}
