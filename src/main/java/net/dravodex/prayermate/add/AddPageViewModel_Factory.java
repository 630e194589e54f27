/*
 * Builds AddPageViewModel instances for Dagger. The constructor stores one provider for each
 * dependency: the Application, the gallery-fetch use case and the contacts use case. Each get()
 * call pulls a value from every provider and passes them to the static newInstance, which calls
 * the view model constructor. The static create method returns a factory for a given set of
 * providers.
 */
package net.dravodex.prayermate.add;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AddPageViewModel_Factory implements Factory<AddPageViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<FetchGalleryUseCase> fetchGalleryProvider;

  private final Provider<GetContactsUseCase> getContactsProvider;

  public AddPageViewModel_Factory(Provider<Application> applicationProvider,
      Provider<FetchGalleryUseCase> fetchGalleryProvider,
      Provider<GetContactsUseCase> getContactsProvider) {
    this.applicationProvider = applicationProvider;
    this.fetchGalleryProvider = fetchGalleryProvider;
    this.getContactsProvider = getContactsProvider;
  }

  @Override
  public AddPageViewModel get() {
    // The providers are queried on every call and newInstance always uses new, so each get()
    // returns a distinct view model.
    return newInstance(applicationProvider.get(), fetchGalleryProvider.get(), getContactsProvider.get());
  }

  public static AddPageViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<FetchGalleryUseCase> fetchGalleryProvider,
      Provider<GetContactsUseCase> getContactsProvider) {
    return new AddPageViewModel_Factory(applicationProvider, fetchGalleryProvider, getContactsProvider);
  }

  public static AddPageViewModel newInstance(Application application,
      FetchGalleryUseCase fguc, GetContactsUseCase gcuc) {
    return new AddPageViewModel(application, fguc, gcuc);
  }
}
