/*
 * Dagger factory that builds FetchSecureFeedContentUseCase from a Context provider, with create
 * wrapping the provider and newInstance doing the construction.
 */
package net.dravodex.prayermate.feeds.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FetchSecureFeedContentUseCase_Factory implements Factory<FetchSecureFeedContentUseCase> {
  private final Provider<Context> appContextProvider;

  public FetchSecureFeedContentUseCase_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public FetchSecureFeedContentUseCase get() {
    // The context is read from the provider on each get call rather than captured when the factory
    // is made, so each instance gets whatever the provider supplies at that moment.
    return newInstance(appContextProvider.get());
  }

  public static FetchSecureFeedContentUseCase_Factory create(
      Provider<Context> appContextProvider) {
    return new FetchSecureFeedContentUseCase_Factory(appContextProvider);
  }

  public static FetchSecureFeedContentUseCase newInstance(Context appContext) {
    return new FetchSecureFeedContentUseCase(appContext);
  }
}
