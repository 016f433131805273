/*
 * Supplies RecordTelemetryUseCase instances to Dagger, wrapping whatever TelemetryAPI the stored
 * provider returns on each get() call.
 */
package com.lenovo.hec.companionapp.domain;

import com.lenovo.hec.app.platform.api.telemetry.TelemetryAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordTelemetryUseCase_Factory implements Factory<RecordTelemetryUseCase> {
  private final Provider<TelemetryAPI> telemetryProvider;

  public RecordTelemetryUseCase_Factory(Provider<TelemetryAPI> telemetryProvider) {
    this.telemetryProvider = telemetryProvider;
  }

  @Override
  public RecordTelemetryUseCase get() {
    return newInstance(telemetryProvider.get());
  }

  /**
   * The static create method and the public constructor produce the same factory, and create only
   * forwards its argument.
   */
  public static RecordTelemetryUseCase_Factory create(Provider<TelemetryAPI> telemetryProvider) {
    return new RecordTelemetryUseCase_Factory(telemetryProvider);
  }

  public static RecordTelemetryUseCase newInstance(TelemetryAPI telemetry) {
    return new RecordTelemetryUseCase(telemetry);
  }
}
