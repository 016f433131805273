/*
 * Converts JSON text into objects with the SDK's shared Gson, in a reified form and a Class-token
 * form; both log any exception and return null instead of throwing.
 */
package com.motorola.readyfor.plugin.filetransfer.helpers

import com.lenovo.hecplatform.sdk.plugin.Helpers.JsonUtils
import com.motorola.readyfor.plugin.filetransfer.log.LogUtils

object JsonHelper {

    inline fun <reified T> deserialize(string: String): T? {
        return try {
            // T::class.java carries only the raw class, so generic arguments such as the element
            // type of List<Foo> never reach Gson.
            JsonUtils.getGson().fromJson(string, T::class.java)
        } catch (e: Exception) {
            LogUtils.e("Error while deserialization $e")
            null
        }
    }

    fun <T : Any> deserialize(string: String, type: Class<T>): T? {
        return try {
            val result: T = JsonUtils.getGson().fromJson(string, type)
            result
        } catch (e: Exception) {
            LogUtils.e("Error while deserialization $e")
            null
        }
    }
}
