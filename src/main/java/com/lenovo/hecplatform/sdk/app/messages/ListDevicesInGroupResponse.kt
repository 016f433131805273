/*
 * Response message for a device listing that holds a success flag, an optional error text and the
 * devices found.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse
import com.lenovo.hecplatform.sdk.app.types.DeviceDiscoveryResultV2
import kotlinx.parcelize.Parcelize

/**
 * errorMessage defaults to null, so a successful response can omit it, while devices has no
 * default and must always be given.
 */
@Parcelize
data class ListDevicesInGroupResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override var correlationId: String,
    val devices: List<DeviceDiscoveryResultV2>
) : BaseResponse(), Parcelable
