package com.callavia.android.activities;

/**
 * Single method taking the AppSetupActivity instance to inject into.
 */
public interface AppSetupActivity_GeneratedInjector {
  void injectAppSetupActivity(AppSetupActivity appSetupActivity);
}
