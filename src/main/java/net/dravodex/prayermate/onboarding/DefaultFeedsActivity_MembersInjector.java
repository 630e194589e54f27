/*
 * Dagger members injector that fills DefaultFeedsActivity's fetchGalleryFeed field. injectMembers
 * asks the provider for a use case on every call and passes it to the static setter. The setter
 * can also be called directly with a ready-made instance.
 */
package net.dravodex.prayermate.onboarding;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase;

public final class DefaultFeedsActivity_MembersInjector implements MembersInjector<DefaultFeedsActivity> {
  private final Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider;

  public DefaultFeedsActivity_MembersInjector(
      Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider) {
    this.fetchGalleryFeedProvider = fetchGalleryFeedProvider;
  }

  public static MembersInjector<DefaultFeedsActivity> create(
      Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider) {
    return new DefaultFeedsActivity_MembersInjector(fetchGalleryFeedProvider);
  }

  @Override
  public void injectMembers(DefaultFeedsActivity instance) {
    injectFetchGalleryFeed(instance, fetchGalleryFeedProvider.get());
  }

  public static void injectFetchGalleryFeed(DefaultFeedsActivity instance,
      FetchGalleryFeedUseCase fetchGalleryFeed) {
    // Assigns the field directly, so the field cannot be private in DefaultFeedsActivity.
    instance.fetchGalleryFeed = fetchGalleryFeed;
  }
}
