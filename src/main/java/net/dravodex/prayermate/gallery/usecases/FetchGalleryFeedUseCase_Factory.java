/*
 * A Dagger Factory that makes a new FetchGalleryFeedUseCase on each get() call, using a
 * RemoteService taken from its stored provider each time.
 */
package net.dravodex.prayermate.gallery.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class FetchGalleryFeedUseCase_Factory implements Factory<FetchGalleryFeedUseCase> {
  private final Provider<RemoteService> remoteServiceProvider;

  public FetchGalleryFeedUseCase_Factory(Provider<RemoteService> remoteServiceProvider) {
    this.remoteServiceProvider = remoteServiceProvider;
  }

  @Override
  public FetchGalleryFeedUseCase get() {
    // The provider is consulted on every call, so each use case gets whatever RemoteService the
    // provider returns then.
    return newInstance(remoteServiceProvider.get());
  }

  public static FetchGalleryFeedUseCase_Factory create(
      Provider<RemoteService> remoteServiceProvider) {
    return new FetchGalleryFeedUseCase_Factory(remoteServiceProvider);
  }

  /**
   * Builds the use case directly from a supplied RemoteService.
   */
  public static FetchGalleryFeedUseCase newInstance(RemoteService remoteService) {
    return new FetchGalleryFeedUseCase(remoteService);
  }
}
