/*
 * Dagger factory for CloseSharedListUseCase; each get takes a GetTokenUseCase from the stored
 * provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloseSharedListUseCase_Factory implements Factory<CloseSharedListUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public CloseSharedListUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public CloseSharedListUseCase get() {
    return newInstance(getTokenProvider.get());
  }

  public static CloseSharedListUseCase_Factory create(Provider<GetTokenUseCase> getTokenProvider) {
    return new CloseSharedListUseCase_Factory(getTokenProvider);
  }

  /**
   * Builds the use case directly from a token use case, without going through any provider.
   */
  public static CloseSharedListUseCase newInstance(GetTokenUseCase getTokenUseCase) {
    return new CloseSharedListUseCase(getTokenUseCase);
  }
}
