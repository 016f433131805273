/*
 * Carries a file send request: paths of the files to send, a cache directory, the target device
 * ip, a nickname and receiver version. It also carries PEM certificate, key, CA chain and issuing
 * CA strings under fixed Gson JSON keys.
 */
package com.motorola.readyfor.plugin.filetransfer.filetransferlib.types

import com.google.gson.annotations.SerializedName

/**
 * Class to hold file transfer request data
 */
data class FileSendRequest (
        @SerializedName("fileArray") val fileArray: Array<String>,
        @SerializedName("cacheDir") val cacheDir: String,
        @SerializedName("deviceIp") val deviceIp: String,
        @SerializedName("nickname") val nickname: String,
        @SerializedName("receiverVer") val receiverVer: Int,
        @SerializedName("certPem") val certPem: String,
        @SerializedName("pkPem") val pkPem: String,
        @SerializedName("caChain") val caChain: Array<String>,
        @SerializedName("issuingCa") val issuingCA: String
) {
    /**
     * Only caChain takes part in equality, compared by content rather than array identity. Two
     * requests with different fileArray or deviceIp but the same chain compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileSendRequest

        if (!caChain.contentEquals(other.caChain)) return false

        return true
    }

    /**
     * Matches equals by hashing just the caChain contents.
     */
    override fun hashCode(): Int {
        return caChain.contentHashCode()
    }
}
