/*
 * Constructs Connection objects, fetching the root EglBase and the Application from two providers.
 * get reads both providers on every call and passes them to newInstance, which calls the
 * constructor directly and can be used when both values are already at hand. Unlike
 * WebRTCModule_ProvideConnectionFactory in this document, no module method is involved and no null
 * check is applied.
 */
package com.lenovo.screenshare_plugin_app.rtc;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.webrtc.EglBase;

public final class Connection_Factory implements Factory<Connection> {
  private final Provider<EglBase> rootEglBaseProvider;

  private final Provider<Application> applicationProvider;

  public Connection_Factory(Provider<EglBase> rootEglBaseProvider,
      Provider<Application> applicationProvider) {
    this.rootEglBaseProvider = rootEglBaseProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Connection get() {
    // The EglBase provider is read before the Application provider, and each call yields a new
    // Connection.
    return newInstance(rootEglBaseProvider.get(), applicationProvider.get());
  }

  public static Connection_Factory create(Provider<EglBase> rootEglBaseProvider,
      Provider<Application> applicationProvider) {
    return new Connection_Factory(rootEglBaseProvider, applicationProvider);
  }

  public static Connection newInstance(EglBase rootEglBase, Application application) {
    return new Connection(rootEglBase, application);
  }
}
