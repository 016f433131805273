/*
 * Parcelable request and response types for the plugin SDK's calls to the agent. @Parcelize
 * generates each class's Parcelable code from its constructor properties, so adding, removing or
 * reordering a property changes the parcel layout on both ends. Requests carry only the
 * correlation id, plus nullable inputs for the PIN calls. Responses add success and errorMessage
 * from BaseResponse. Where a response returns a value, that value has a default, so a failure
 * response can be built from success, correlationId and errorMessage alone.
 */
package com.lenovo.hecplatform.sdk.plugin.messages

import android.os.Parcelable
import com.lenovo.hecplatform.sdk.plugin.types.BaseRequest
import com.lenovo.hecplatform.sdk.plugin.types.BaseResponse
import kotlinx.parcelize.Parcelize

// Requests of the plugin SDK to the agent and the agent's answers; each answer echoes the
// request's correlationId.

@Parcelize
data class GetX509CertificateRequest(override val correlationId: String) : BaseRequest(), Parcelable

/**
 * Both the device id and the certificate are nullable and travel as null when unset.
 */
@Parcelize
data class ValidatePublicKeyPINRequest(override val correlationId: String,
                                       val deviceId: String?,
                                       val x509Certificate: String?) : BaseRequest(), Parcelable

/**
 * isValid defaults to false, so a response built without it reports the certificate as not valid,
 * even on success.
 */
@Parcelize
data class ValidatePublicKeyPINResponse(override val success: Boolean,
                                        override val errorMessage: String? = null,
                                        override val correlationId: String,
                                        val isValid: Boolean = false) : BaseResponse(), Parcelable

/**
 * Identifies the PIN to drop only by a nullable device id.
 */
@Parcelize
data class InvalidatePublicKeyPINRequest(override val correlationId: String,
                                         val deviceId: String?) : BaseRequest(), Parcelable

/**
 * Carries no value beyond the common success, errorMessage and correlationId fields.
 */
@Parcelize
data class InvalidatePublicKeyPINResponse(override val success: Boolean,
                                          override val errorMessage: String? = null,
                                          override val correlationId: String) : BaseResponse(), Parcelable

@Parcelize
data class GetPublicKeyPINRequest(override val correlationId: String) : BaseRequest(), Parcelable

/**
 * publicKeyPIN has a default, so only success distinguishes a real PIN from an omitted one.
 */
@Parcelize
data class GetPublicKeyPINResponse(override val success: Boolean,
                                   override val errorMessage: String? = null,
                                   override val correlationId: String,
                                   val publicKeyPIN: String = "") : BaseResponse(), Parcelable

/**
 * Pairs a nullable device id with a nullable PIN; either one is parcelled as null when unset.
 */
@Parcelize
data class AddTrustedPublicKeyPINRequest(override val correlationId: String,
                                         val deviceId: String?,
                                         val pkPIN: String?) : BaseRequest(), Parcelable

@Parcelize
data class AddTrustedPublicKeyPINResponse(override val success: Boolean,
                                          override val errorMessage: String? = null,
                                          override val correlationId: String) : BaseResponse(), Parcelable

@Parcelize
data class GetDeviceIDRequest(override val correlationId: String) : BaseRequest(), Parcelable

/**
 * Like the PIN response, deviceID keeps its default when a failure response leaves it out; check
 * success first.
 */
@Parcelize
data class GetDeviceIDResponse(override val success: Boolean,
                               override val errorMessage: String? = null,
                               override val correlationId: String,
                               val deviceID: String = "") : BaseResponse(), Parcelable

@Parcelize
data class GetDeviceNameRequest(override val correlationId: String) : BaseRequest(), Parcelable

/**
 * deviceName follows the same default-on-omission rule as deviceID.
 */
@Parcelize
data class GetDeviceNameResponse(override val success: Boolean,
                                 override val errorMessage: String? = null,
                                 override val correlationId: String,
                                 val deviceName: String = "") : BaseResponse(), Parcelable
