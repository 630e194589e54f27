/*
 * Fills three fields of a GalleryDetailsActivity, following the dagger MembersInjector contract: a
 * content-fetch use case, a secure-feed subscription use case and a Play billing manager. The
 * providers are fixed at construction, either directly or through create. injectMembers then asks
 * each provider for an instance, in the order fetch, subscribe, billing, and passes it to a static
 * setter that assigns the field directly.
 */
package net.dravodex.prayermate.gallery;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.auth.usecases.SubscribeToSecureFeedUseCase;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalleryDetailsActivity_MembersInjector implements MembersInjector<GalleryDetailsActivity> {
  // Providers are queried on each injectMembers call, so whether instances are shared depends on
  // how they are scoped.
  private final Provider<FetchContentUseCase> fetchContentUseCaseProvider;

  private final Provider<SubscribeToSecureFeedUseCase> subscribeToFeedProvider;

  private final Provider<PlayBillingManager> billingManagerProvider;

  public GalleryDetailsActivity_MembersInjector(
      Provider<FetchContentUseCase> fetchContentUseCaseProvider,
      Provider<SubscribeToSecureFeedUseCase> subscribeToFeedProvider,
      Provider<PlayBillingManager> billingManagerProvider) {
    this.fetchContentUseCaseProvider = fetchContentUseCaseProvider;
    this.subscribeToFeedProvider = subscribeToFeedProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<GalleryDetailsActivity> create(
      Provider<FetchContentUseCase> fetchContentUseCaseProvider,
      Provider<SubscribeToSecureFeedUseCase> subscribeToFeedProvider,
      Provider<PlayBillingManager> billingManagerProvider) {
    return new GalleryDetailsActivity_MembersInjector(fetchContentUseCaseProvider, subscribeToFeedProvider, billingManagerProvider);
  }

  @Override
  public void injectMembers(GalleryDetailsActivity instance) {
    // The target fields are assigned directly, so they must be visible from this package.
    injectFetchContentUseCase(instance, fetchContentUseCaseProvider.get());
    injectSubscribeToFeed(instance, subscribeToFeedProvider.get());
    injectBillingManager(instance, billingManagerProvider.get());
  }

  // Static setters let one field be injected on its own, without a full set of providers.
  public static void injectFetchContentUseCase(GalleryDetailsActivity instance,
      FetchContentUseCase fetchContentUseCase) {
    instance.fetchContentUseCase = fetchContentUseCase;
  }

  public static void injectSubscribeToFeed(GalleryDetailsActivity instance,
      SubscribeToSecureFeedUseCase subscribeToFeed) {
    instance.subscribeToFeed = subscribeToFeed;
  }

  public static void injectBillingManager(GalleryDetailsActivity instance,
      PlayBillingManager billingManager) {
    instance.billingManager = billingManager;
  }
}
