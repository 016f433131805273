/*
 * Implements DeviceAPI by passing each call to the HECAppSDK held by the injected
 * HECAppSDKApiImpl. Each call is wrapped in wrapToFlow, so callers collect one APIResponse for
 * each collection instead of catching exceptions.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.DeviceAPI
import com.lenovo.hec.app.platform.api.DeviceFilter
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class DeviceApiImpl @Inject constructor(private val hecAppSdkApi: HECAppSDKApiImpl) : DeviceAPI {
    /**
     * Read once at construction; the sdk getter of HECAppSDKApiImpl returns its single
     * builder-created instance.
     */
    internal val sdk = hecAppSdkApi.sdk
    override fun listDevicesInGroup(
        filter: DeviceFilter
    ): Flow<APIResponse<List<DeviceDiscoveryResultV2>>> {
        return wrapToFlow {
            // Converts the app-level filter into the SDK's own DeviceFilter type, carrying over
            // only onlineOnly.
            val sdkFilter = com.lenovo.hecplatform.sdk.app.types.DeviceFilter(filter.onlineOnly)
            sdk.listDevicesInGroup(sdkFilter)
        }
    }

    override fun removeDeviceFromGroup(deviceId: String): Flow<APIResponse<Unit>> {
        return wrapToFlow {
            sdk.removeDeviceFromGroup(deviceId)
        }
    }

}
