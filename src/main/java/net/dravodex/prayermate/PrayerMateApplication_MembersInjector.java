/*
 * Fills PrayerMateApplication's billingManager field from a provider when the application is
 * injected.
 */
package net.dravodex.prayermate;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.billing.PlayBillingManager;

public final class PrayerMateApplication_MembersInjector implements MembersInjector<PrayerMateApplication> {
  private final Provider<PlayBillingManager> billingManagerProvider;

  public PrayerMateApplication_MembersInjector(Provider<PlayBillingManager> billingManagerProvider) {
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<PrayerMateApplication> create(
      Provider<PlayBillingManager> billingManagerProvider) {
    return new PrayerMateApplication_MembersInjector(billingManagerProvider);
  }

  @Override
  public void injectMembers(PrayerMateApplication instance) {
    // Calls get() on every injection, so which instance arrives depends on how the provider is
    // scoped.
    injectBillingManager(instance, billingManagerProvider.get());
  }

  public static void injectBillingManager(PrayerMateApplication instance,
      PlayBillingManager billingManager) {
    // Assigns the field directly, so billingManager must stay non-private for this class to reach
    // it.
    instance.billingManager = billingManager;
  }
}
