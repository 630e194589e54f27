/*
 * Injects three dependencies into a NewSubjectActivity through Dagger's MembersInjector. It holds
 * one Provider per dependency, taken through the constructor or the static create factory. Each
 * injectMembers call asks every provider for a value at that moment, so whether instances are
 * shared is decided by the providers. The gallery and content use cases are set through
 * GalleryActivity_MembersInjector's static methods, and the contacts use case is assigned straight
 * to the activity's getContacts field.
 */
package net.dravodex.prayermate.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;
import net.dravodex.prayermate.gallery.GalleryActivity_MembersInjector;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;

public final class NewSubjectActivity_MembersInjector implements MembersInjector<NewSubjectActivity> {
  private final Provider<FetchGalleryUseCase> fetchGalleryUseCaseProvider;

  private final Provider<FetchContentUseCase> fetchContentUseCaseProvider;

  private final Provider<GetContactsUseCase> getContactsProvider;

  public NewSubjectActivity_MembersInjector(
      Provider<FetchGalleryUseCase> fetchGalleryUseCaseProvider,
      Provider<FetchContentUseCase> fetchContentUseCaseProvider,
      Provider<GetContactsUseCase> getContactsProvider) {
    this.fetchGalleryUseCaseProvider = fetchGalleryUseCaseProvider;
    this.fetchContentUseCaseProvider = fetchContentUseCaseProvider;
    this.getContactsProvider = getContactsProvider;
  }

  public static MembersInjector<NewSubjectActivity> create(
      Provider<FetchGalleryUseCase> fetchGalleryUseCaseProvider,
      Provider<FetchContentUseCase> fetchContentUseCaseProvider,
      Provider<GetContactsUseCase> getContactsProvider) {
    // Does the same as the constructor, with the arguments in the same order.
    return new NewSubjectActivity_MembersInjector(fetchGalleryUseCaseProvider, fetchContentUseCaseProvider, getContactsProvider);
  }

  @Override
  public void injectMembers(NewSubjectActivity instance) {
    // Delegates to the gallery injector, so these fields are set exactly as that injector sets
    // them for a gallery activity.
    GalleryActivity_MembersInjector.injectFetchGalleryUseCase(instance, fetchGalleryUseCaseProvider.get());
    GalleryActivity_MembersInjector.injectFetchContentUseCase(instance, fetchContentUseCaseProvider.get());
    injectGetContacts(instance, getContactsProvider.get());
  }

  public static void injectGetContacts(NewSubjectActivity instance, GetContactsUseCase getContacts) {
    // Writes the activity's getContacts field directly.
    instance.getContacts = getContacts;
  }
}
