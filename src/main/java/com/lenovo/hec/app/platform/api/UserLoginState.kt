/*
 * Enumerates an undefined state, one logged-in state and three logged-out variants.
 */
package com.lenovo.hec.app.platform.api

enum class UserLoginState {
    Undefined,
    LoggedIn,
    LoggedOutNeverConnected,
    LoggedOutPreviouslyDisconnected,
    LoggedOutBySystem
}
