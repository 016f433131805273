/*
 * Response to a publish request that carries only the outcome and the correlation id, with no
 * payload.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseResponse
import kotlinx.parcelize.Parcelize

/**
 * errorMessage defaults to null, so callers reporting success may leave it out.
 */
@Parcelize
data class PublishMessageResponse(
    override val success: Boolean,
    override val errorMessage: String? = null,
    override var correlationId: String
) : BaseResponse(), Parcelable
