/*
 * Lists the group's devices through the SDK, stores the list, and maps each device id to its name.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hecplatform.sdk.app.types.DeviceFilter

suspend fun AppSDKApiImpl.fetchDevicesInGroup(onlineOnly: Boolean) {
    val deviceFilter = DeviceFilter(onlineOnly)
    deviceListData = mHecAppSDK.listDevicesInGroup(deviceFilter)

    // The !! throws if the SDK returned null; a repeated id keeps the last name.
    deviceListData!!.forEach { infoData ->
        AppSDKApiImpl.deviceIdName[infoData.deviceId] = infoData.deviceName
    }
}
