/*
 * Builds a display name for the current user from the auth API's user info, falling back to a
 * localized welcome string.
 */
package com.lenovo.hec.companionapp.domain

import com.lenovo.hec.app.platform.api.AuthAPI
import com.lenovo.hec.companionapp.R
import com.lenovo.hec.companionapp.base.StringResolver
import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import javax.inject.Inject

class GetUsernameUseCase @Inject constructor(
    private val authApi: AuthAPI,
    private val stringResolver: StringResolver
) :
    BaseUseCase<Unit, String>() {
    override fun execute(params: Unit): String {
        val userInfo = authApi.userInfo
        // Takes the first non-null of email, phone and name; for example, no email but a phone
        // yields the phone, and null user info yields the welcome text.
        return userInfo?.userEmail ?: userInfo?.userPhone ?: userInfo?.userName ?: stringResolver(R.string.welcome)
    }
}
