/*
 * Builds MainViewModel instances for Dagger from a weather repository and a notification
 * repository. get() asks each provider on every call and passes the results, weather first, to
 * newInstance. create only stores the providers.
 */
package com.callavia.android.global;

import com.callavia.android.repository.NotificationRepository;
import com.callavia.android.repository.WeatherRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<WeatherRepository> weatherRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  public MainViewModel_Factory(Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    this.weatherRepositoryProvider = weatherRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // Nothing is cached here: two calls return two view models, which share repositories only if
    // their providers return the same instance.
    return newInstance(weatherRepositoryProvider.get(), notificationRepositoryProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<WeatherRepository> weatherRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider) {
    return new MainViewModel_Factory(weatherRepositoryProvider, notificationRepositoryProvider);
  }

  /**
   * Construction path for callers that already hold both repositories.
   */
  public static MainViewModel newInstance(WeatherRepository weatherRepository,
      NotificationRepository notificationRepository) {
    return new MainViewModel(weatherRepository, notificationRepository);
  }
}
