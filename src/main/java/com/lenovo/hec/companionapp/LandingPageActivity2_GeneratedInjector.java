/*
 * Declares the one method through which a LandingPageActivity2 instance receives its injected
 * members.
 */
package com.lenovo.hec.companionapp;

public interface LandingPageActivity2_GeneratedInjector {
  void injectLandingPageActivity2(LandingPageActivity2 landingPageActivity2);
}
