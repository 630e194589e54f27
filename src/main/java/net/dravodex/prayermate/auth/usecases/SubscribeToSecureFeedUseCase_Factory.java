/*
 * Builds SubscribeToSecureFeedUseCase objects for Dagger from one GetTokenUseCase provider.
 * create() just stores the provider, and each get() asks it for a token use case and passes that
 * to newInstance, which calls the constructor.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscribeToSecureFeedUseCase_Factory implements Factory<SubscribeToSecureFeedUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public SubscribeToSecureFeedUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public SubscribeToSecureFeedUseCase get() {
    // Nothing is cached here, so every call builds a new use case.
    return newInstance(getTokenProvider.get());
  }

  public static SubscribeToSecureFeedUseCase_Factory create(
      Provider<GetTokenUseCase> getTokenProvider) {
    return new SubscribeToSecureFeedUseCase_Factory(getTokenProvider);
  }

  public static SubscribeToSecureFeedUseCase newInstance(GetTokenUseCase getToken) {
    return new SubscribeToSecureFeedUseCase(getToken);
  }
}
