/*
 * Dagger factory for MainRepositoryImpl. Each get() call asks the provider for a RequestQueue and
 * builds a new repository with it through newInstance. create wraps the same constructor, and
 * newInstance lets a caller supply a queue directly.
 */
package com.callavia.android.repository;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainRepositoryImpl_Factory implements Factory<MainRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public MainRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public MainRepositoryImpl get() {
    // The queue is fetched at call time, not when the factory is built.
    return newInstance(requestQueueProvider.get());
  }

  public static MainRepositoryImpl_Factory create(Provider<RequestQueue> requestQueueProvider) {
    return new MainRepositoryImpl_Factory(requestQueueProvider);
  }

  public static MainRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new MainRepositoryImpl(requestQueue);
  }
}
