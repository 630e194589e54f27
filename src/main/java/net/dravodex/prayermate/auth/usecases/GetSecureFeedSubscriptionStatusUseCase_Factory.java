/*
 * Builds GetSecureFeedSubscriptionStatusUseCase for dagger, giving each instance a GetTokenUseCase
 * from the held provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSecureFeedSubscriptionStatusUseCase_Factory implements Factory<GetSecureFeedSubscriptionStatusUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public GetSecureFeedSubscriptionStatusUseCase_Factory(
      Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public GetSecureFeedSubscriptionStatusUseCase get() {
    // The provider is asked anew on every get, so its scope decides whether that token use case is
    // shared.
    return newInstance(getTokenProvider.get());
  }

  public static GetSecureFeedSubscriptionStatusUseCase_Factory create(
      Provider<GetTokenUseCase> getTokenProvider) {
    return new GetSecureFeedSubscriptionStatusUseCase_Factory(getTokenProvider);
  }

  public static GetSecureFeedSubscriptionStatusUseCase newInstance(
      GetTokenUseCase getTokenUseCase) {
    return new GetSecureFeedSubscriptionStatusUseCase(getTokenUseCase);
  }
}
