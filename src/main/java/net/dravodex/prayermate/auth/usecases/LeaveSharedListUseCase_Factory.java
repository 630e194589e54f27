/*
 * Builds LeaveSharedListUseCase objects for Dagger from one GetTokenUseCase provider. create()
 * only stores the provider, and each get() fetches a token use case from it and passes it through
 * newInstance to the constructor.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeaveSharedListUseCase_Factory implements Factory<LeaveSharedListUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public LeaveSharedListUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public LeaveSharedListUseCase get() {
    // The provider is queried anew on each call.
    return newInstance(getTokenProvider.get());
  }

  public static LeaveSharedListUseCase_Factory create(Provider<GetTokenUseCase> getTokenProvider) {
    return new LeaveSharedListUseCase_Factory(getTokenProvider);
  }

  public static LeaveSharedListUseCase newInstance(GetTokenUseCase getToken) {
    return new LeaveSharedListUseCase(getToken);
  }
}
