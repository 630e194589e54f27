/*
 * Dagger members injector that fills ViewPastEntriesActivity's injected fetchPetitions field. It
 * holds a provider, and injectMembers takes whatever instance that provider returns and passes it
 * to the static injectFetchPetitions. injectFetchPetitions assigns the field directly, which works
 * because the field is package-private and this class is in the same package. The create method is
 * a static factory around the constructor.
 */
package net.dravodex.prayermate.settings;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedPetitionsUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ViewPastEntriesActivity_MembersInjector implements MembersInjector<ViewPastEntriesActivity> {
  private final Provider<FetchGalleryFeedPetitionsUseCase> fetchPetitionsProvider;

  public ViewPastEntriesActivity_MembersInjector(
      Provider<FetchGalleryFeedPetitionsUseCase> fetchPetitionsProvider) {
    this.fetchPetitionsProvider = fetchPetitionsProvider;
  }

  public static MembersInjector<ViewPastEntriesActivity> create(
      Provider<FetchGalleryFeedPetitionsUseCase> fetchPetitionsProvider) {
    return new ViewPastEntriesActivity_MembersInjector(fetchPetitionsProvider);
  }

  @Override
  public void injectMembers(ViewPastEntriesActivity instance) {
    injectFetchPetitions(instance, fetchPetitionsProvider.get());
  }

  @InjectedFieldSignature("net.dravodex.prayermate.settings.ViewPastEntriesActivity.fetchPetitions")
  public static void injectFetchPetitions(ViewPastEntriesActivity instance,
      FetchGalleryFeedPetitionsUseCase fetchPetitions) {
    instance.fetchPetitions = fetchPetitions;
  }
}
