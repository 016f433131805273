/*
 * Declares the method a component calls to inject a LandingPageActivity.
 */
package com.lenovo.hec.companionapp;

public interface LandingPageActivity_GeneratedInjector {
  void injectLandingPageActivity(LandingPageActivity landingPageActivity);
}
