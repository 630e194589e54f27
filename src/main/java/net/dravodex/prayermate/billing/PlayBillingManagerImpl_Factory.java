/*
 * Builds PlayBillingManagerImpl objects for Dagger from one Context provider. create() just wraps
 * the provider, and each get() fetches a Context and passes it to newInstance, which calls the
 * constructor.
 */
package net.dravodex.prayermate.billing;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayBillingManagerImpl_Factory implements Factory<PlayBillingManagerImpl> {
  private final Provider<Context> appContextProvider;

  public PlayBillingManagerImpl_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PlayBillingManagerImpl get() {
    // A new manager is built per call.
    return newInstance(appContextProvider.get());
  }

  public static PlayBillingManagerImpl_Factory create(Provider<Context> appContextProvider) {
    return new PlayBillingManagerImpl_Factory(appContextProvider);
  }

  public static PlayBillingManagerImpl newInstance(Context appContext) {
    return new PlayBillingManagerImpl(appContext);
  }
}
