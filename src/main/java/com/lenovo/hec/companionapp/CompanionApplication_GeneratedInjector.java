/*
 * Declares one method that injects dependencies into a CompanionApplication.
 */
package com.lenovo.hec.companionapp;

public interface CompanionApplication_GeneratedInjector {
  void injectCompanionApplication(CompanionApplication companionApplication);
}
