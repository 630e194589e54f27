/*
 * A Dagger Factory that builds a new DownloadImageForPrayerPackUseCase each time get() is called.
 * It pulls a DownloadFeedLogoUseCase from the stored provider for each build.
 */
package net.dravodex.prayermate.gallery.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.feeds.usecases.DownloadFeedLogoUseCase;

public final class DownloadImageForPrayerPackUseCase_Factory implements Factory<DownloadImageForPrayerPackUseCase> {
  private final Provider<DownloadFeedLogoUseCase> downloadFeedLogoUseCaseProvider;

  public DownloadImageForPrayerPackUseCase_Factory(
      Provider<DownloadFeedLogoUseCase> downloadFeedLogoUseCaseProvider) {
    this.downloadFeedLogoUseCaseProvider = downloadFeedLogoUseCaseProvider;
  }

  @Override
  public DownloadImageForPrayerPackUseCase get() {
    // The provider is asked again on every call, so whether the dependency is shared depends on
    // how it is bound.
    return newInstance(downloadFeedLogoUseCaseProvider.get());
  }

  public static DownloadImageForPrayerPackUseCase_Factory create(
      Provider<DownloadFeedLogoUseCase> downloadFeedLogoUseCaseProvider) {
    return new DownloadImageForPrayerPackUseCase_Factory(downloadFeedLogoUseCaseProvider);
  }

  /**
   * Builds the use case directly from a supplied dependency without going through a provider.
   */
  public static DownloadImageForPrayerPackUseCase newInstance(
      DownloadFeedLogoUseCase downloadFeedLogoUseCase) {
    return new DownloadImageForPrayerPackUseCase(downloadFeedLogoUseCase);
  }
}
