/*
 * Holds user identity fields, any of which may be null.
 */
package com.lenovo.hec.app.platform.api

data class UserInfo(
    val uuid: String?,
    val userName: String?,
    val userPhone: String?,
    val userEmail: String?,
)
