/*
 * Request message asking to publish a text message on a named topic for an application.
 */
package com.lenovo.hecplatform.sdk.app.messages

import android.os.Parcelable
import com.lenovo.hecplatform.sdk.app.types.BaseRequest
import kotlinx.parcelize.Parcelize

/**
 * None of the four properties has a default, so all must be passed.
 */
@Parcelize
data class PublishMessageRequest(
    override val applicationId: String,
    val topic: String,
    val message: String,
    override var correlationId: String
) : BaseRequest(), Parcelable
