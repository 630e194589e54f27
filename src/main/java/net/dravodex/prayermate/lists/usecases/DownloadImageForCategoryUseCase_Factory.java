/*
 * Dagger factory that builds DownloadImageForCategoryUseCase from a provider of
 * DownloadFeedLogoUseCase. get() fetches the dependency and hands it to newInstance. create and
 * newInstance let callers build the factory or the use case directly.
 */
package net.dravodex.prayermate.lists.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.feeds.usecases.DownloadFeedLogoUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DownloadImageForCategoryUseCase_Factory implements Factory<DownloadImageForCategoryUseCase> {
  private final Provider<DownloadFeedLogoUseCase> downloadFeedLogoUseCaseProvider;

  public DownloadImageForCategoryUseCase_Factory(
      Provider<DownloadFeedLogoUseCase> downloadFeedLogoUseCaseProvider) {
    this.downloadFeedLogoUseCaseProvider = downloadFeedLogoUseCaseProvider;
  }

  @Override
  public DownloadImageForCategoryUseCase get() {
    // The provider is asked on every call, so whether instances are shared depends on that
    // provider's scope.
    return newInstance(downloadFeedLogoUseCaseProvider.get());
  }

  public static DownloadImageForCategoryUseCase_Factory create(
      Provider<DownloadFeedLogoUseCase> downloadFeedLogoUseCaseProvider) {
    return new DownloadImageForCategoryUseCase_Factory(downloadFeedLogoUseCaseProvider);
  }

  public static DownloadImageForCategoryUseCase newInstance(
      DownloadFeedLogoUseCase downloadFeedLogoUseCase) {
    return new DownloadImageForCategoryUseCase(downloadFeedLogoUseCase);
  }
}
