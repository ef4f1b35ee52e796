/*
 * Dagger factory for WeatherRepositoryImpl. get() takes a RequestQueue from the stored provider
 * and hands it to newInstance, which constructs a new repository each time. create simply wraps
 * the constructor for generated wiring code.
 */
package com.callavia.android.repository;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WeatherRepositoryImpl_Factory implements Factory<WeatherRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public WeatherRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public WeatherRepositoryImpl get() {
    // The provider is consulted on every call, so the queue's lifetime follows its binding.
    return newInstance(requestQueueProvider.get());
  }

  public static WeatherRepositoryImpl_Factory create(Provider<RequestQueue> requestQueueProvider) {
    return new WeatherRepositoryImpl_Factory(requestQueueProvider);
  }

  public static WeatherRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new WeatherRepositoryImpl(requestQueue);
  }
}
