/*
 * A Dagger Factory that makes a new FetchGalleryFeedPetitionsUseCase on every get() call. It
 * passes in a RemoteService drawn from its provider at that moment.
 */
package net.dravodex.prayermate.gallery.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class FetchGalleryFeedPetitionsUseCase_Factory implements Factory<FetchGalleryFeedPetitionsUseCase> {
  private final Provider<RemoteService> remoteServiceProvider;

  public FetchGalleryFeedPetitionsUseCase_Factory(Provider<RemoteService> remoteServiceProvider) {
    this.remoteServiceProvider = remoteServiceProvider;
  }

  @Override
  public FetchGalleryFeedPetitionsUseCase get() {
    // Every call builds a new use case; whether the RemoteService is shared depends on its
    // provider.
    return newInstance(remoteServiceProvider.get());
  }

  /**
   * Static entry point that just wraps the given provider in a new factory.
   */
  public static FetchGalleryFeedPetitionsUseCase_Factory create(
      Provider<RemoteService> remoteServiceProvider) {
    return new FetchGalleryFeedPetitionsUseCase_Factory(remoteServiceProvider);
  }

  public static FetchGalleryFeedPetitionsUseCase newInstance(RemoteService remoteService) {
    return new FetchGalleryFeedPetitionsUseCase(remoteService);
  }
}
