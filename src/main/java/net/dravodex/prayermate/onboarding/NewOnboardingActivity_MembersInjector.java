/*
 * Dagger members injector that fills NewOnboardingActivity's fetchGalleryFeed field. injectMembers
 * asks the provider for a use case on each call and hands it to the static setter. onDestroy calls
 * dispose on this field, so injection must happen before the activity is destroyed.
 */
package net.dravodex.prayermate.onboarding;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase;

public final class NewOnboardingActivity_MembersInjector implements MembersInjector<NewOnboardingActivity> {
  private final Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider;

  public NewOnboardingActivity_MembersInjector(
      Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider) {
    this.fetchGalleryFeedProvider = fetchGalleryFeedProvider;
  }

  public static MembersInjector<NewOnboardingActivity> create(
      Provider<FetchGalleryFeedUseCase> fetchGalleryFeedProvider) {
    return new NewOnboardingActivity_MembersInjector(fetchGalleryFeedProvider);
  }

  @Override
  public void injectMembers(NewOnboardingActivity instance) {
    injectFetchGalleryFeed(instance, fetchGalleryFeedProvider.get());
  }

  public static void injectFetchGalleryFeed(NewOnboardingActivity instance,
      FetchGalleryFeedUseCase fetchGalleryFeed) {
    // Assigns the field directly, so the field cannot be private in NewOnboardingActivity.
    instance.fetchGalleryFeed = fetchGalleryFeed;
  }
}
