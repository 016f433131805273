/*
 * Request message carrying the calling application's id and a DeviceFilter that selects which
 * devices to list.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest
import com.lenovo.hecplatform.sdk.app.types.DeviceFilter
import kotlinx.parcelize.Parcelize

@Parcelize
data class ListDevicesInGroupRequest(override val applicationId: String, val deviceFilter: DeviceFilter, override var correlationId: String) : BaseRequest(),
    Parcelable
