/*
 * Contract for loading and saving two settings records, each under its own file name, either as
 * raw text or as an object.
 */
package com.lenovo.hec.companionapp.settings.data

interface IUserSettings {
    val AUSFileName: String
    val OSUSFileName: String
    val AUS: AuthenticatedUserSettings
    val OSUS: OSUserSettings
    fun saveAUS(content: String)
    fun saveAUS(settings: AuthenticatedUserSettings)
    fun saveOSUS(content: String)
    fun saveOSUS(settings: OSUserSettings)
}
