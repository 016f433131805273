/*
 * Domain contract for device data: a filtered device list wrapped in APIResponse, and a Unit flow
 * that only signals topography changes.
 */
package com.lenovo.hec.companionapp.devicelist.domain

import com.lenovo.hec.app.platform.api.APIResponse
import com.lenovo.hec.app.platform.api.DeviceFilter
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import kotlinx.coroutines.flow.Flow

interface IDeviceRepository {
    fun listDevicesInGroup(filter: DeviceFilter): Flow<APIResponse<List<DeviceDiscoveryResultV2>>>
    fun topographyUpdates(): Flow<Unit>
}
