/*
 * Declares the single method through which a Hilt component injects an AuthActivity's fields.
 */
package com.lenovo.hec.companionapp.auth.presentation;

public interface AuthActivity_GeneratedInjector {
  void injectAuthActivity(AuthActivity authActivity);
}
