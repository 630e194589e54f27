/*
 * Builds SearchViewModel instances for Dagger from providers of the Application and the
 * GetContactsUseCase. get asks both providers again on every call and passes the values to the
 * constructor through newInstance, so each call yields a new view model.
 */
package net.dravodex.prayermate.add;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<GetContactsUseCase> getContactsProvider;

  public SearchViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetContactsUseCase> getContactsProvider) {
    this.applicationProvider = applicationProvider;
    this.getContactsProvider = getContactsProvider;
  }

  @Override
  public SearchViewModel get() {
    return newInstance(applicationProvider.get(), getContactsProvider.get());
  }

  /**
   * Static entry point that only stores the providers; nothing is resolved until get is called.
   */
  public static SearchViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetContactsUseCase> getContactsProvider) {
    return new SearchViewModel_Factory(applicationProvider, getContactsProvider);
  }

  public static SearchViewModel newInstance(Application app, GetContactsUseCase getContacts) {
    return new SearchViewModel(app, getContacts);
  }
}
