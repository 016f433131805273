package com.lenovo.hecplatform.sdk.plugin

import com.google.gson.Gson

object Helpers {
    /**
     * One shared Gson for the JSON carried inside plugin messages and events.
     */
    object JsonUtils {
        private val gson = Gson()

        @JvmStatic
        fun getGson(): Gson = gson
    }
}
