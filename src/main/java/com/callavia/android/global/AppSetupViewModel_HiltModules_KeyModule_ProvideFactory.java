/*
 * Supplies the AppSetupViewModel key string to Dagger by calling KeyModule.provide and failing on
 * a null result. The factory has no state, so create returns one shared instance, which
 * InstanceHolder builds on first use.
 */
package com.callavia.android.global;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AppSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AppSetupViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AppSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
