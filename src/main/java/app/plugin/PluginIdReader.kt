/*
 * Reads the plugin id from this app's manifest meta-data, returning "unknown" when it is missing.
 */
package app.plugin

import android.content.Context
import android.content.pm.PackageManager

object PluginIdReader {

    fun getPluginId(context: Context): String {
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA
        )
        // metaData is null when no meta-data is declared, so the elvis repeats the default.
        return appInfo.metaData?.getString("AppStreaming_plugin_id", "unknown") ?: "unknown"
    }

}
