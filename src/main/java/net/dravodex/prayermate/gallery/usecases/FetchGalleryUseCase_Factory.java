/*
 * A Dagger Factory that builds a new FetchGalleryUseCase on every get() call, with a RemoteService
 * obtained from its provider at that moment.
 */
package net.dravodex.prayermate.gallery.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class FetchGalleryUseCase_Factory implements Factory<FetchGalleryUseCase> {
  private final Provider<RemoteService> remoteServiceProvider;

  public FetchGalleryUseCase_Factory(Provider<RemoteService> remoteServiceProvider) {
    this.remoteServiceProvider = remoteServiceProvider;
  }

  @Override
  public FetchGalleryUseCase get() {
    // A new use case comes back on every call; only the provider decides whether the service is
    // shared.
    return newInstance(remoteServiceProvider.get());
  }

  public static FetchGalleryUseCase_Factory create(Provider<RemoteService> remoteServiceProvider) {
    return new FetchGalleryUseCase_Factory(remoteServiceProvider);
  }

  /**
   * Builds the use case directly from a supplied RemoteService.
   */
  public static FetchGalleryUseCase newInstance(RemoteService remoteService) {
    return new FetchGalleryUseCase(remoteService);
  }
}
