/*
 * A single-method contract for recording predefined telemetry events.
 */
package com.lenovo.hec.app.platform.api.telemetry

interface TelemetryAPI {
    fun record(event: TelemetryEvent)
}
