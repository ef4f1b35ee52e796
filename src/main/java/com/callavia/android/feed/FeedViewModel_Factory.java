/*
 * Dagger factory that builds FeedViewModel, taking a fresh MainRepository from the provider on
 * each get() call.
 */
package com.callavia.android.feed;

import com.callavia.android.repository.MainRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeedViewModel_Factory implements Factory<FeedViewModel> {
  private final Provider<MainRepository> mainRepositoryProvider;

  public FeedViewModel_Factory(Provider<MainRepository> mainRepositoryProvider) {
    this.mainRepositoryProvider = mainRepositoryProvider;
  }

  @Override
  public FeedViewModel get() {
    return newInstance(mainRepositoryProvider.get());
  }

  public static FeedViewModel_Factory create(Provider<MainRepository> mainRepositoryProvider) {
    return new FeedViewModel_Factory(mainRepositoryProvider);
  }

  /**
   * Static so the repository can be passed in directly, without going through a Provider.
   */
  public static FeedViewModel newInstance(MainRepository mainRepository) {
    return new FeedViewModel(mainRepository);
  }
}
