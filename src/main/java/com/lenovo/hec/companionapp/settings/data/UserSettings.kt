/*
 * Stores the two settings records as JSON files through FileIOHelper and uses Gson to convert
 * them. File names are worked out again on every access, so account settings follow the current
 * user id and OS settings follow the current device user. Each getter call reads the file again
 * and returns a new object, so changes to that object stay in memory until a save call writes
 * them.
 */
package com.lenovo.hec.companionapp.settings.data

import android.content.Context
import com.google.gson.Gson
import com.lenovo.hec.companionapp.domain.GetUserIdUseCase
import com.lenovo.hec.companionapp.utils.DeviceInfoUtil
import com.lenovo.hec.companionapp.utils.FileIOHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/*UserSettings provides functions to load and store user settings
 */
@Singleton
class UserSettings @Inject constructor(
    @ApplicationContext val context: Context,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val gson: Gson,
    private val device: DeviceInfoUtil,
    private val fileIOHelper: FileIOHelper
): IUserSettings {
    /**
     * The name is worked out again on each access, so a user id of 42 maps to 42_settings.json.
     */
    override val AUSFileName: String
        get() = "${getUserIdUseCase(Unit)}_settings.json"

    override val OSUSFileName: String
        get() = "os_user_${device.getDeviceUser(context)}_settings.json"

    /**
     * Writes the text as given; a later AUS read parses it with Gson.
     */
    override fun saveAUS(content: String) = fileIOHelper.writeToFile(AUSFileName, content)
    override fun saveAUS(settings: AuthenticatedUserSettings) = fileIOHelper.writeToFile(AUSFileName,gson.toJson(settings))
    override fun saveOSUS(content: String) = fileIOHelper.writeToFile(OSUSFileName, content)
    override fun saveOSUS(settings: OSUserSettings) = fileIOHelper.writeToFile(OSUSFileName,gson.toJson(settings))
    override val AUS: AuthenticatedUserSettings
        get() {
            val loadedSettings = fileIOHelper.readFromFile(AUSFileName)
            // Null or empty file text returns a default record and skips parsing.
            return if (loadedSettings.isNullOrEmpty()) AuthenticatedUserSettings.getDefault()
            else gson.fromJson(loadedSettings, AuthenticatedUserSettings::class.java)
        }
    override val OSUS: OSUserSettings
        get() {
            val loadedSettings = fileIOHelper.readFromFile(OSUSFileName)
            return if (loadedSettings.isNullOrEmpty()) OSUserSettings.getDefault()
            else gson.fromJson(loadedSettings, OSUserSettings::class.java)
        }
}
