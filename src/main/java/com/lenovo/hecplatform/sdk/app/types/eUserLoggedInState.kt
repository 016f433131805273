package com.lenovo.hecplatform.sdk.app.types

/**
 * User Logged In States
 */
enum class eUserLoggedInState {

    /**
     * Identifies that the user is in Undefined State
     */
    Undefined,

    /**
     * Identifies that the user is logged in
     */
    LoggedIn,

    /**
     * Identifies that the user is in logged out State and was never connected.
     */
    LoggedOutNeverConnected,

    /**
     * Identifies that the user is in logged out State after a previous connection.
     */
    LoggedOutPreviouslyDisconnected,

    /**
     * Identifies that the user was logged out by the system.
     */
    LoggedOutBySystem
}
