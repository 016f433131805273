/*
 * Fetches the group's devices and picks out the one flagged as the current device. For that device
 * it records selfDeviceId, registers functionality if the device reports none, and subscribes to
 * its negotiate topic. The subscription happens at most once per setting of
 * isNeedSubFeaturesTopic, because this code clears the flag afterwards. The full list is then
 * passed to the plugin event callback.
 */
package com.lenovo.hec.app.platform.impl

import android.util.Log
import com.lenovo.hecplatform.sdk.app.AppSDKException
import com.lenovo.hecplatform.sdk.app.types.DeviceFilter

suspend fun AppSDKApiImpl.fetchHomeGraphDevices(onlineOnly: Boolean, sameLanOnly: Boolean) {
    Log.d(
        "AppSDKApiImpl",
        "### getHomeGraphDevices onlineOnly:$onlineOnly sameLanOnly:$sameLanOnly START"
    )

    val deviceFilter = DeviceFilter(onlineOnly)
    // This call sits outside the try, so its AppSDKException propagates to the caller.
    deviceListData = mHecAppSDK.listDevicesInGroup(deviceFilter)

    try {
        for (device in deviceListData!!) {
            // The topic is built for every device but used only for the current one.
            val topic = String.format(
                PlatformContants.LITE_NEGOTIATE_TOPIC_TEMPLATE,
                device.deviceId
            )
            if (device.currentDevice == true) {
                selfDeviceId = device.deviceId
                Log.d("AppSDKApiImpl", "getHomeGraphDevices: current device: $device")
                if (device.providedFunctionality.isNullOrEmpty()) {
                    addProvidedFunctionality(
                        getFunctionalityIds(),
                        selfDeviceId
                    )
                }
                if (mHECAppSDKApiImpl.isNeedSubFeaturesTopic) {
                    mHecAppSDK.unsubscribeFromTopic(
                        topic,
                        liteNegotiateListener
                    )
                    mHecAppSDK.subscribeToTopic(
                        topic,
                        liteNegotiateListener
                    )
                    mHECAppSDKApiImpl.isNeedSubFeaturesTopic = false
                    Log.e(
                        "AppSDKApiImpl",
                        "Subscribed topic：$topic"
                    )
                    // The loop stops only after subscribing; if the flag is already false,
                    // scanning continues.
                    break
                }
            }
        }
    } catch (exception: AppSDKException) {
        // An SDK failure in the loop is only logged, so the callback below still gets the list.
        Log.e("AppSDKApiImpl", "mqtt not connect yet!", exception)
    }


    Log.d("AppSDKApiImpl", "getHomeGraphDevices ###")
    mPluginEventCallback?.onReceiveHomeGraphDevices(
        onlineOnly, sameLanOnly, deviceListData
    )
}
