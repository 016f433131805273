/*
 * Row model for a device list that mixes header and data rows; ItemType tells which, and header
 * rows can leave every device field null.
 */
package com.lenovo.hec.companionapp.devicelist.domain

import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2

data class DeviceListItem(
    val deviceId: String? = null, // optional deviceId
    val itemType: ItemType,
    val discoveryResult: DeviceDiscoveryResultV2? = null,
    val deviceType: DeviceType? = null,
    val audioAvailable: Boolean? = null,
    var isExpanded: Boolean = false,
) {
    enum class ItemType {
        HEADER_CURRENT,
        HEADER_OTHER,
        DATA_CURRENT,
        DATA_OTHER,
    }

    enum class DeviceType {
        PC_DESKTOP,
        PC_LAPTOP,
        ANDROID,
    }
}
