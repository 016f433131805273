/*
 * Formats dates and numbers with the default locale's formatters and builds a language code from
 * the default locale.
 */
package com.lenovo.hec.companionapp.utils

import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date
import java.util.Locale

fun localeDate(date: Date): String = DateFormat.getDateInstance().format(date)

fun numberByLocale(number: Double): String = NumberFormat.getInstance().format(number)

fun numberByLocale(number: Long): String = NumberFormat.getInstance().format(number)

fun getLanguageCode() = Locale.getDefault().let {
    var code = Locale.getDefault().language
    // If the locale has a script whose name matches its name as shown in TRADITIONAL_CHINESE
    // (checked first) or SIMPLIFIED_CHINESE, that locale's country is appended, giving for example
    // "zh-rTW" or "zh-rCN"; otherwise only the bare language is returned.
    if (it.displayScript.isNotEmpty()) {
        when (it.displayScript) {
            it.getDisplayScript(Locale.TRADITIONAL_CHINESE) -> code += "-r${Locale.TRADITIONAL_CHINESE.country}"
            it.getDisplayScript(Locale.SIMPLIFIED_CHINESE) -> code += "-r${Locale.SIMPLIFIED_CHINESE.country}"
        }
    }

    return@let code
}
