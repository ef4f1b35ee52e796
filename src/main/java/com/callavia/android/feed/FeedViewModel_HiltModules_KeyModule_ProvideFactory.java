/*
 * Supplies the FeedViewModel key string to Hilt's key set through one shared factory instance;
 * get() and the static provide() both return KeyModule.provide()'s value and fail if it is null.
 */
package com.callavia.android.feed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FeedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(FeedViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final FeedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
