/*
 * Declares the single method through which a Hilt component injects a SplashActivity's fields.
 */
package com.lenovo.hec.companionapp.auth.presentation;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
