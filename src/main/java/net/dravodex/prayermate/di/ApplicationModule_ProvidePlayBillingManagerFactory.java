/*
 * Supplies a PlayBillingManager to the dependency graph. get() resolves the Context provider on
 * every call and forwards it to providePlayBillingManager, which delegates to
 * ApplicationModule.INSTANCE.
 */
package net.dravodex.prayermate.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.dravodex.prayermate.billing.PlayBillingManager;

public final class ApplicationModule_ProvidePlayBillingManagerFactory
    implements Factory<PlayBillingManager> {
  private final Provider<Context> appContextProvider;

  public ApplicationModule_ProvidePlayBillingManagerFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PlayBillingManager get() {
    // No caching happens here, so each get() asks the module again. Whether repeated calls share
    // one manager depends on what the module method returns.
    return providePlayBillingManager(appContextProvider.get());
  }

  public static ApplicationModule_ProvidePlayBillingManagerFactory create(
      Provider<Context> appContextProvider) {
    return new ApplicationModule_ProvidePlayBillingManagerFactory(appContextProvider);
  }

  public static PlayBillingManager providePlayBillingManager(Context appContext) {
    return Preconditions.checkNotNullFromProvides(
        ApplicationModule.INSTANCE.providePlayBillingManager(appContext));
  }
}
