/*
 * Passes each given telemetry event unchanged to the telemetry API, with no filtering, and returns
 * nothing to the caller.
 */
package com.lenovo.hec.companionapp.domain

import com.lenovo.hec.app.platform.api.telemetry.TelemetryAPI
import com.lenovo.hec.app.platform.api.telemetry.TelemetryEvent
import com.lenovo.hec.companionapp.base.usecase.BaseUseCase
import javax.inject.Inject

class RecordTelemetryUseCase @Inject constructor(private val telemetry: TelemetryAPI) :
    BaseUseCase<TelemetryEvent, Unit>() {
    override fun execute(params: TelemetryEvent) {
        telemetry.record(params)
    }
}
