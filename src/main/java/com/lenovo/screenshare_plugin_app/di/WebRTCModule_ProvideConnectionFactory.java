/*
 * Builds a Connection by taking an EglBase and the Application from two providers and handing them
 * to WebRTCModule's provideConnection. The constructor and create only store the module and the
 * providers, so nothing is resolved until get runs. Each get fetches fresh values from both
 * providers and calls the module again.
 */
package com.lenovo.screenshare_plugin_app.di;

import android.app.Application;

import com.lenovo.screenshare_plugin_app.rtc.Connection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.webrtc.EglBase;

public final class WebRTCModule_ProvideConnectionFactory implements Factory<Connection> {
  private final WebRTCModule module;

  private final Provider<EglBase> eglBaseProvider;

  private final Provider<Application> applicationProvider;

  public WebRTCModule_ProvideConnectionFactory(WebRTCModule module,
      Provider<EglBase> eglBaseProvider, Provider<Application> applicationProvider) {
    this.module = module;
    this.eglBaseProvider = eglBaseProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Connection get() {
    // Arguments are evaluated left to right, so the EglBase provider is read before the
    // Application provider on every call.
    return provideConnection(module, eglBaseProvider.get(), applicationProvider.get());
  }

  public static WebRTCModule_ProvideConnectionFactory create(WebRTCModule module,
      Provider<EglBase> eglBaseProvider, Provider<Application> applicationProvider) {
    return new WebRTCModule_ProvideConnectionFactory(module, eglBaseProvider, applicationProvider);
  }

  public static Connection provideConnection(WebRTCModule instance, EglBase eglBase,
      Application application) {
    // A null Connection from the module becomes an exception here rather than being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideConnection(eglBase, application));
  }
}
