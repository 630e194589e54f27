/*
 * A Dagger Factory that makes a new FetchFeedMetadataUseCase each time get() is called, with a
 * RemoteService fetched from its stored provider on each call.
 */
package net.dravodex.prayermate.gallery.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class FetchFeedMetadataUseCase_Factory implements Factory<FetchFeedMetadataUseCase> {
  private final Provider<RemoteService> remoteServiceProvider;

  public FetchFeedMetadataUseCase_Factory(Provider<RemoteService> remoteServiceProvider) {
    this.remoteServiceProvider = remoteServiceProvider;
  }

  @Override
  public FetchFeedMetadataUseCase get() {
    // The provider is asked on every call, so the use case is never reused, though the service may
    // be.
    return newInstance(remoteServiceProvider.get());
  }

  public static FetchFeedMetadataUseCase_Factory create(
      Provider<RemoteService> remoteServiceProvider) {
    return new FetchFeedMetadataUseCase_Factory(remoteServiceProvider);
  }

  /**
   * Builds the use case directly from a supplied RemoteService.
   */
  public static FetchFeedMetadataUseCase newInstance(RemoteService remoteService) {
    return new FetchFeedMetadataUseCase(remoteService);
  }
}
