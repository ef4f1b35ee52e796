/*
 * Registers AppSetupViewModel with Hilt. BindsModule puts it into the view model map, and
 * KeyModule adds it to the key set, both under the class's fully qualified name.
 */
package com.callavia.android.global;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Only groups the two modules; the private constructor prevents instances.
 */
public final class AppSetupViewModel_HiltModules {
  private AppSetupViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.callavia.android.global.AppSetupViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(AppSetupViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.callavia.android.global.AppSetupViewModel";
    }
  }
}
