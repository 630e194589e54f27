/*
 * Dagger factory that builds DownloadFeedLogoUseCase from a RemoteService provider. create wraps
 * the provider, and get passes the provider's current value to newInstance.
 */
package net.dravodex.prayermate.feeds.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.remote.RemoteService;

public final class DownloadFeedLogoUseCase_Factory implements Factory<DownloadFeedLogoUseCase> {
  private final Provider<RemoteService> remoteServiceProvider;

  public DownloadFeedLogoUseCase_Factory(Provider<RemoteService> remoteServiceProvider) {
    this.remoteServiceProvider = remoteServiceProvider;
  }

  @Override
  public DownloadFeedLogoUseCase get() {
    // Each call to get asks the provider again, so whether the service is shared between instances
    // depends on how that provider is bound.
    return newInstance(remoteServiceProvider.get());
  }

  public static DownloadFeedLogoUseCase_Factory create(Provider<RemoteService> remoteServiceProvider) {
    return new DownloadFeedLogoUseCase_Factory(remoteServiceProvider);
  }

  public static DownloadFeedLogoUseCase newInstance(RemoteService remoteService) {
    return new DownloadFeedLogoUseCase(remoteService);
  }
}
