/*
 * Holds the fields of a file download request; each SerializedName fixes the JSON key Gson uses.
 * The fields are the save path, peer ip and port, and PEM certificate, key, CA chain and issuing
 * CA strings.
 */
package com.motorola.readyfor.plugin.filetransfer.filetransferlib.types

import com.google.gson.annotations.SerializedName

/**
 * Data class to carry the payload of a file download request
 */
data class FileDownloadRequest(
    @SerializedName("savePath") val savePath: String,
    @SerializedName("ip") val ip: String,
    @SerializedName("port") val port: Long,
    @SerializedName("certPem") val certPem: String,
    @SerializedName("pkPem") val pkPem: String,
    @SerializedName("caChain") val caChain: Array<String>,
    @SerializedName("issuingCa") val issuingCA: String
) {
    /**
     * Equality looks only at caChain, compared element by element. Two requests that differ only
     * in savePath, ip or port still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileDownloadRequest

        if (!caChain.contentEquals(other.caChain)) return false

        return true
    }

    /**
     * Hashes only the caChain contents, so it agrees with equals.
     */
    override fun hashCode(): Int {
        return caChain.contentHashCode()
    }
}
