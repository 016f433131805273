/*
 * Defines the closed set of telemetry event kinds passed to TelemetryAPI.record; none carries
 * data.
 */
package com.lenovo.hec.app.platform.api.telemetry

/**
 * Sealed, so a `when` over events can cover every kind.
 */
sealed class TelemetryEvent {
    class FirstRun : TelemetryEvent()
    class LaunchApp : TelemetryEvent()
    class CloseApp : TelemetryEvent()
    class RedirectLoginPage : TelemetryEvent()
    class LoginUser : TelemetryEvent()
    class LogoutUser : TelemetryEvent()
    class StartActivity : TelemetryEvent()
    class StopActivity : TelemetryEvent()
}
