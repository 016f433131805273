/*
 * Declares a private NetworkEntry extension that returns a new NetworkEntry holding the same
 * address and interface name.
 */
@file:JvmName("DeviceApiImplKt")

package com.lenovo.hec.app.platform.impl

import com.lenovo.hecplatform.sdk.app.types.NetworkEntry

private fun NetworkEntry.map(): NetworkEntry {
    return NetworkEntry(
        address = address,
        interfaceName = interfaceName
    )
}
