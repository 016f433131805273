/*
 * Fills the connection field of an existing ScreenSharePluginService from a Connection provider.
 * injectMembers asks the provider once per call and writes through the static injectConnection.
 * That method sets the field directly, so the field must stay visible within this package.
 */
package com.lenovo.screenshare_plugin_app.service;

import com.lenovo.screenshare_plugin_app.rtc.Connection;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScreenSharePluginService_MembersInjector implements MembersInjector<ScreenSharePluginService> {
  private final Provider<Connection> connectionProvider;

  public ScreenSharePluginService_MembersInjector(Provider<Connection> connectionProvider) {
    this.connectionProvider = connectionProvider;
  }

  public static MembersInjector<ScreenSharePluginService> create(
      Provider<Connection> connectionProvider) {
    return new ScreenSharePluginService_MembersInjector(connectionProvider);
  }

  @Override
  public void injectMembers(ScreenSharePluginService instance) {
    injectConnection(instance, connectionProvider.get());
  }

  public static void injectConnection(ScreenSharePluginService instance, Connection connection) {
    // Assigns without a null check and overwrites any earlier value, so a second injection
    // replaces the Connection.
    instance.connection = connection;
  }
}
