/*
 * Declares listing a group's devices, narrowed by a filter, and removing a device by its id, both
 * reporting results as response flows.
 */
package com.lenovo.hec.app.platform.api

import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import kotlinx.coroutines.flow.Flow

interface DeviceAPI {

    fun listDevicesInGroup(filter: DeviceFilter): Flow<APIResponse<List<DeviceDiscoveryResultV2>>>

    fun removeDeviceFromGroup(deviceId: String): Flow<APIResponse<Unit>>
}
