/*
 * Dagger factory that builds an AllContactsViewModel around a GetContactsUseCase taken from its
 * provider on each get() call. The static create helper wraps a provider, and newInstance builds
 * the view model directly from a ready use case.
 */
package net.dravodex.prayermate.addressbook;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;

public final class AllContactsViewModel_Factory implements Factory<AllContactsViewModel> {
  private final Provider<GetContactsUseCase> getContactsProvider;

  public AllContactsViewModel_Factory(Provider<GetContactsUseCase> getContactsProvider) {
    this.getContactsProvider = getContactsProvider;
  }

  @Override
  public AllContactsViewModel get() {
    // The use case is resolved only here, so the provider's scope decides whether calls share one
    // instance.
    return newInstance(getContactsProvider.get());
  }

  public static AllContactsViewModel_Factory create(
      Provider<GetContactsUseCase> getContactsProvider) {
    return new AllContactsViewModel_Factory(getContactsProvider);
  }

  public static AllContactsViewModel newInstance(GetContactsUseCase getContacts) {
    return new AllContactsViewModel(getContacts);
  }
}
