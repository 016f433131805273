/*
 * Lists two hardware kinds, InfraCamera and TouchScreen, as enum constants.
 */
package com.lenovo.hecplatform.sdk.app.types

enum class AvailableHardware {
    InfraCamera,
    TouchScreen
}
