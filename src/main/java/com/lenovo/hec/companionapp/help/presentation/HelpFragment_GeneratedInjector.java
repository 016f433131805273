/*
 * Declares the method through which a HelpFragment receives its injected members.
 */
package com.lenovo.hec.companionapp.help.presentation;

public interface HelpFragment_GeneratedInjector {
  void injectHelpFragment(HelpFragment helpFragment);
}
