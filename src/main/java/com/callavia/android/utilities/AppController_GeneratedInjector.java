package com.callavia.android.utilities;

/**
 * Single method taking the AppController instance to inject into.
 */
public interface AppController_GeneratedInjector {
  void injectAppController(AppController appController);
}
