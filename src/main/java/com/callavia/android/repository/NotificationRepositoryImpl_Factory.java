/*
 * Dagger factory for NotificationRepositoryImpl. It keeps a RequestQueue provider and, on each
 * get(), obtains a queue from it and constructs a fresh repository through newInstance. The static
 * create and newInstance methods give the same results without or with an existing queue.
 */
package com.callavia.android.repository;

import com.android.volley.RequestQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationRepositoryImpl_Factory implements Factory<NotificationRepositoryImpl> {
  private final Provider<RequestQueue> requestQueueProvider;

  public NotificationRepositoryImpl_Factory(Provider<RequestQueue> requestQueueProvider) {
    this.requestQueueProvider = requestQueueProvider;
  }

  @Override
  public NotificationRepositoryImpl get() {
    // Asking the provider here delays queue creation until a repository is requested.
    return newInstance(requestQueueProvider.get());
  }

  public static NotificationRepositoryImpl_Factory create(
      Provider<RequestQueue> requestQueueProvider) {
    return new NotificationRepositoryImpl_Factory(requestQueueProvider);
  }

  public static NotificationRepositoryImpl newInstance(RequestQueue requestQueue) {
    return new NotificationRepositoryImpl(requestQueue);
  }
}
