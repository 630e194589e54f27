/*
 * Builds PatronActivityViewModel instances for Dagger. get() reads a PlayBillingManager from the
 * stored provider and passes it to newInstance(). create() wraps a provider in a new factory, and
 * newInstance() builds a view model directly from a manager the caller already has.
 */
package net.dravodex.prayermate.settings.patron;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.billing.PlayBillingManager;

public final class PatronActivityViewModel_Factory implements Factory<PatronActivityViewModel> {
  private final Provider<PlayBillingManager> billingManagerProvider;

  public PatronActivityViewModel_Factory(Provider<PlayBillingManager> billingManagerProvider) {
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public PatronActivityViewModel get() {
    // The provider is read again on every call, so each get() returns a new view model.
    return newInstance(billingManagerProvider.get());
  }

  public static PatronActivityViewModel_Factory create(
      Provider<PlayBillingManager> billingManagerProvider) {
    return new PatronActivityViewModel_Factory(billingManagerProvider);
  }

  public static PatronActivityViewModel newInstance(PlayBillingManager billingManager) {
    return new PatronActivityViewModel(billingManager);
  }
}
