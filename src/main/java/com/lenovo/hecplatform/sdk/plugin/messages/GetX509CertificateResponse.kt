/*
 * Carries the result of a certificate request (success flag, optional error message, correlation
 * id, certificate, private key, optional CA chain and issuing CA) as a Parcelable so it can cross
 * process boundaries. writeToParcel writes the fields in one fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. Adding or reordering a field means
 * changing both together, or every later field is read from the wrong slot.
 */
package com.lenovo.hecplatform.sdk.plugin.messages

import android.os.Parcel
import android.os.Parcelable
import com.lenovo.hecplatform.sdk.plugin.types.BaseResponse

/**
 * Response carrying an X509 certificate, its private key and CA chain
 */
data class GetX509CertificateResponse(override val success: Boolean,
                                      override val errorMessage: String? = null,
                                      override val correlationId: String,
                                      val x509Certificate: String = "",
                                      val privateKey: String = "",
                                      val caChain: ArrayList<String>? = null,
                                      val issuingCa: String = "") : BaseResponse(), Parcelable {

    /**
     * Named CREATOR so the Parcelable machinery finds it as the static CREATOR field when
     * unmarshalling.
     */
    companion object CREATOR : Parcelable.Creator<GetX509CertificateResponse> {
        override fun createFromParcel(parcel: Parcel): GetX509CertificateResponse {
            // The !! reads throw NullPointerException if the parcel holds null in those slots;
            // errorMessage and caChain are the only fields that may come back null.
            return GetX509CertificateResponse(
                    success = parcel.readInt() != 0,
                    errorMessage =  parcel.readString(),
                    correlationId = parcel.readString()!!,
                    x509Certificate = parcel.readString()!!,
                    privateKey = parcel.readString()!!,
                    caChain = parcel.createStringArrayList(),
                    issuingCa =parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GetX509CertificateResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as an int, 1 for true and 0 for false, and createFromParcel treats
        // any non-zero value as true.
        parcel.writeInt(if (success) 1 else 0)
        parcel.writeString(errorMessage)
        parcel.writeString(correlationId)
        parcel.writeString(x509Certificate)
        parcel.writeString(privateKey)
        // A null caChain is written as a null list, which createStringArrayList turns back into
        // null rather than an empty list.
        parcel.writeStringList(caChain)
        parcel.writeString(issuingCa)
    }
}
