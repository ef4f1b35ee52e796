package com.callavia.android.fragments;

/**
 * Injection entry point whose single method receives the HomeFragment to fill.
 */
public interface HomeFragment_GeneratedInjector {
  void injectHomeFragment(HomeFragment homeFragment);
}
