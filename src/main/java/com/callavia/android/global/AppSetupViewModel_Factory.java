/*
 * Builds AppSetupViewModel instances for Dagger. get() pulls a value from each of the three
 * providers, in the constructor's order of main repository, notification repository and billing
 * client, and passes them to newInstance. create only stores the providers, so nothing is resolved
 * until get() runs.
 */
package com.callavia.android.global;

import com.android.billingclient.api.BillingClient;
import com.callavia.android.repository.MainRepository;
import com.callavia.android.repository.NotificationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSetupViewModel_Factory implements Factory<AppSetupViewModel> {
  private final Provider<MainRepository> mainRepositoryProvider;

  private final Provider<NotificationRepository> notificationRepositoryProvider;

  private final Provider<BillingClient> billingClientProvider;

  public AppSetupViewModel_Factory(Provider<MainRepository> mainRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<BillingClient> billingClientProvider) {
    this.mainRepositoryProvider = mainRepositoryProvider;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    this.billingClientProvider = billingClientProvider;
  }

  @Override
  public AppSetupViewModel get() {
    // Each call asks every provider again, so whether instances are shared depends on how those
    // providers are scoped.
    return newInstance(mainRepositoryProvider.get(), notificationRepositoryProvider.get(), billingClientProvider.get());
  }

  public static AppSetupViewModel_Factory create(
      Provider<MainRepository> mainRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<BillingClient> billingClientProvider) {
    return new AppSetupViewModel_Factory(mainRepositoryProvider, notificationRepositoryProvider, billingClientProvider);
  }

  /**
   * Construction path for callers that already hold all three dependencies.
   */
  public static AppSetupViewModel newInstance(MainRepository mainRepository,
      NotificationRepository notificationRepository, BillingClient billingClient) {
    return new AppSetupViewModel(mainRepository, notificationRepository, billingClient);
  }
}
