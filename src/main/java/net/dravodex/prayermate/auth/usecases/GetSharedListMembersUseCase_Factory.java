/*
 * Supplies GetSharedListMembersUseCase to dagger, built from a GetTokenUseCase taken from the held
 * provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSharedListMembersUseCase_Factory implements Factory<GetSharedListMembersUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public GetSharedListMembersUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public GetSharedListMembersUseCase get() {
    return newInstance(getTokenProvider.get());
  }

  public static GetSharedListMembersUseCase_Factory create(
      Provider<GetTokenUseCase> getTokenProvider) {
    return new GetSharedListMembersUseCase_Factory(getTokenProvider);
  }

  public static GetSharedListMembersUseCase newInstance(GetTokenUseCase getTokenUseCase) {
    // Builds the use case directly from a token use case the caller already has, without a
    // provider.
    return new GetSharedListMembersUseCase(getTokenUseCase);
  }
}
