/*
 * Builds NewGalleryViewModel instances for Dagger. create only wraps the three providers. get()
 * takes the application, the FetchGalleryUseCase and the GetContactsUseCase from their providers
 * on every call and passes them to newInstance, so each call returns a new view model.
 */
package net.dravodex.prayermate.gallery;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;

public final class NewGalleryViewModel_Factory implements Factory<NewGalleryViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<FetchGalleryUseCase> fetchGalleryProvider;

  private final Provider<GetContactsUseCase> getContactsProvider;

  public NewGalleryViewModel_Factory(Provider<Application> applicationProvider,
      Provider<FetchGalleryUseCase> fetchGalleryProvider,
      Provider<GetContactsUseCase> getContactsProvider) {
    this.applicationProvider = applicationProvider;
    this.fetchGalleryProvider = fetchGalleryProvider;
    this.getContactsProvider = getContactsProvider;
  }

  @Override
  public NewGalleryViewModel get() {
    return newInstance(applicationProvider.get(), fetchGalleryProvider.get(), getContactsProvider.get());
  }

  public static NewGalleryViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<FetchGalleryUseCase> fetchGalleryProvider,
      Provider<GetContactsUseCase> getContactsProvider) {
    return new NewGalleryViewModel_Factory(applicationProvider, fetchGalleryProvider, getContactsProvider);
  }

  /**
   * Builds the view model directly from values already in hand, with no providers involved.
   */
  public static NewGalleryViewModel newInstance(Application application,
      FetchGalleryUseCase fguc, GetContactsUseCase gcuc) {
    return new NewGalleryViewModel(application, fguc, gcuc);
  }
}
