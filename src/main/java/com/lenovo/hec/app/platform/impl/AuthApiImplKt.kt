/*
 * Copies the SDK's user info into the API UserInfo, renaming userUUID to uuid and phoneNumber to
 * userPhone.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.UserInfo
import com.lenovo.hecplatform.sdk.app.types.UserInfo as SdkUserInfo

fun SdkUserInfo.map(): UserInfo {
    return UserInfo(
        uuid = userUUID,
        userName = userName,
        userPhone = phoneNumber,
        userEmail = userEmail,
    )
}
