/*
 * Declares the single method through which an existing ScreenSharePluginService receives its
 * injected members.
 */
package com.lenovo.screenshare_plugin_app.service;

public interface ScreenSharePluginService_GeneratedInjector {
  void injectScreenSharePluginService(ScreenSharePluginService screenSharePluginService);
}
