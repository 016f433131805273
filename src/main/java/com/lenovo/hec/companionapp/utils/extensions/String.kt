package com.lenovo.hec.companionapp.utils.extensions

/**
 * String extension to truncate the string to the specified length.
 * This appends suffix specified to the string if truncated
 * */

fun String.truncate(limit: Int, suffix: String): String =
    if (this.length > limit) {

        //Checking if the suffix character length is less than limit
        require(limit > suffix.length) { "Suffix character length should be less than limit" }

        "${this.substring(startIndex = 0, endIndex = limit - suffix.length).trim()}${suffix}"

    } else this
