/*
 * Provides the TelemetryAPI as one injected instance, holding the SDK handle read from the shared
 * HECAppSDKApiImpl.
 */
package com.lenovo.hec.app.platform.impl

import com.lenovo.hec.app.platform.api.telemetry.TelemetryAPI
import com.lenovo.hec.app.platform.api.telemetry.TelemetryEvent
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TelemetryApiImpl @Inject internal constructor(
    private val hecAppSdkApi: HECAppSDKApiImpl
) : TelemetryAPI {
    private val sdk = hecAppSdkApi.sdk

    override fun record(event: TelemetryEvent) {
    }
}
