/*
 * Stores the pairing key and the paired device's info as strings in SharedPreferences. The device
 * is kept as JSON, which Gson parses back on every read.
 */
package com.lenovo.hec.companionapp.pairing

import android.content.SharedPreferences
import com.google.gson.Gson
import com.lenovo.hec.companionapp.pairing.data.PairedDeviceInfo
import com.lenovo.hec.companionapp.pairing.data.toJSON
import javax.inject.Inject

class PairingManager @Inject constructor(private val sharedPreferences: SharedPreferences) {

    val pairingKey: String?
        get() = get(KEY_PAIRING)

    /**
     * Gson returns null for a null string, so this is null when no device is stored. A new Gson
     * instance is built on each access.
     */
    val pairedDevice: PairedDeviceInfo?
        get() = Gson().fromJson(get(PAIRED_DEVICE), PairedDeviceInfo::class.java)

    fun savePairingKey(value: String) {
        save(KEY_PAIRING, value)
    }

    operator fun get(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    fun save(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun savePairedDevice(device: PairedDeviceInfo) {
        save(PAIRED_DEVICE, device.toJSON())
    }

    fun unpair() {
        // Both entries are removed in one edit, so the key and the device are cleared together.
        sharedPreferences.edit().remove(KEY_PAIRING).remove(PAIRED_DEVICE).apply()
    }

    companion object {
        private const val KEY_PAIRING = "pairing_key"
        private const val PAIRED_DEVICE = "paired_device"
    }
}
