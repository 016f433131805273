/*
 * Creates ScreenShareViewModel objects, pulling a Connection from the held provider each time.
 * newInstance takes a ready Connection and calls the constructor directly, so a caller that
 * already has one can skip the provider.
 */
package com.lenovo.screenshare_plugin_app.domain;

import com.lenovo.screenshare_plugin_app.rtc.Connection;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScreenShareViewModel_Factory implements Factory<ScreenShareViewModel> {
  private final Provider<Connection> connectionProvider;

  public ScreenShareViewModel_Factory(Provider<Connection> connectionProvider) {
    this.connectionProvider = connectionProvider;
  }

  @Override
  public ScreenShareViewModel get() {
    // A new view model is built on each call; nothing is cached.
    return newInstance(connectionProvider.get());
  }

  public static ScreenShareViewModel_Factory create(Provider<Connection> connectionProvider) {
    return new ScreenShareViewModel_Factory(connectionProvider);
  }

  public static ScreenShareViewModel newInstance(Connection connection) {
    return new ScreenShareViewModel(connection);
  }
}
