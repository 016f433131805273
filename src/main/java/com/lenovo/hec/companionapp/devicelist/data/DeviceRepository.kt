/*
 * Singleton repository that implements IDeviceRepository by handing calls straight to two platform
 * APIs: device listing goes to DeviceAPI and topography change signals come from HECAppSDKAPI.
 * Neither method adds mapping, caching or threading.
 */
package com.lenovo.hec.companionapp.devicelist.data

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.DeviceAPI
import com.lenovo.hec.app.platform.api.DeviceFilter
import com.lenovo.hec.app.platform.api.HECAppSDKAPI
import com.lenovo.hec.companionapp.devicelist.domain.IDeviceRepository
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class DeviceRepository @Inject constructor(
    private val deviceAPI: DeviceAPI,
    private val sdkAPI: HECAppSDKAPI
) : IDeviceRepository {
    override fun listDevicesInGroup(filter: DeviceFilter): Flow<APIResponse<List<DeviceDiscoveryResultV2>>> {
        // The filter reaches DeviceAPI unchanged; all filtering happens there.
        return deviceAPI.listDevicesInGroup(filter)
    }

    override fun topographyUpdates(): Flow<Unit> {
        return sdkAPI.topographyUpdatedFlow
    }
}
