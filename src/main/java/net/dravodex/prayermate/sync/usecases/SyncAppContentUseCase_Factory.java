/*
 * Dagger factory that builds a SyncAppContentUseCase from the application object its provider
 * supplies; get() calls the provider and constructs a new use case on every call, while the static
 * create and newInstance methods let generated code build the factory or the use case directly.
 */
package net.dravodex.prayermate.sync.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.PrayerMateApplication;

public final class SyncAppContentUseCase_Factory implements Factory<SyncAppContentUseCase> {
  private final Provider<PrayerMateApplication> appProvider;

  public SyncAppContentUseCase_Factory(Provider<PrayerMateApplication> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public SyncAppContentUseCase get() {
    return newInstance(appProvider.get());
  }

  public static SyncAppContentUseCase_Factory create(Provider<PrayerMateApplication> appProvider) {
    return new SyncAppContentUseCase_Factory(appProvider);
  }

  public static SyncAppContentUseCase newInstance(PrayerMateApplication app) {
    return new SyncAppContentUseCase(app);
  }
}
