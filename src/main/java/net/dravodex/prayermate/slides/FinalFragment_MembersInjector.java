/*
 * Fills FinalFragment's injected field. injectMembers reads a PlayBillingManager from the stored
 * provider on each call and hands it to the static injectPlayBillingManager, which assigns the
 * playBillingManager field directly. create() builds an injector around a provider.
 */
package net.dravodex.prayermate.slides;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.billing.PlayBillingManager;

public final class FinalFragment_MembersInjector implements MembersInjector<FinalFragment> {
  private final Provider<PlayBillingManager> playBillingManagerProvider;

  public FinalFragment_MembersInjector(Provider<PlayBillingManager> playBillingManagerProvider) {
    this.playBillingManagerProvider = playBillingManagerProvider;
  }

  public static MembersInjector<FinalFragment> create(
      Provider<PlayBillingManager> playBillingManagerProvider) {
    return new FinalFragment_MembersInjector(playBillingManagerProvider);
  }

  @Override
  public void injectMembers(FinalFragment instance) {
    injectPlayBillingManager(instance, playBillingManagerProvider.get());
  }

  public static void injectPlayBillingManager(FinalFragment instance,
      PlayBillingManager playBillingManager) {
    // This works because playBillingManager has package-private access and this class is in the
    // same package.
    instance.playBillingManager = playBillingManager;
  }
}
