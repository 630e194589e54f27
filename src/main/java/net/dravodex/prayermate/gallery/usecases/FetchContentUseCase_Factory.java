/*
 * A Dagger Factory that makes a fresh FetchContentUseCase on each get() call, using a
 * RemoteService taken from its provider at that moment.
 */
package net.dravodex.prayermate.gallery.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class FetchContentUseCase_Factory implements Factory<FetchContentUseCase> {
  private final Provider<RemoteService> remoteServiceProvider;

  public FetchContentUseCase_Factory(Provider<RemoteService> remoteServiceProvider) {
    this.remoteServiceProvider = remoteServiceProvider;
  }

  @Override
  public FetchContentUseCase get() {
    // Each call builds a new use case; the provider decides whether the RemoteService is shared.
    return newInstance(remoteServiceProvider.get());
  }

  public static FetchContentUseCase_Factory create(Provider<RemoteService> remoteServiceProvider) {
    return new FetchContentUseCase_Factory(remoteServiceProvider);
  }

  /**
   * Builds the use case directly from a supplied RemoteService.
   */
  public static FetchContentUseCase newInstance(RemoteService remoteService) {
    return new FetchContentUseCase(remoteService);
  }
}
