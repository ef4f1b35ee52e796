/*
 * Declares a single method that receives a MainActivity for injection.
 */
package com.callavia.android.activities;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
