/*
 * Declares the single method through which a Hilt component injects an
 * AppPermissionCheckActivity's fields.
 */
package com.lenovo.hec.companionapp.auth.presentation;

public interface AppPermissionCheckActivity_GeneratedInjector {
  void injectAppPermissionCheckActivity(AppPermissionCheckActivity appPermissionCheckActivity);
}
