/*
 * Builds CreateSharedListWithOrgCodeUseCase for dagger from a GetTokenUseCase provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateSharedListWithOrgCodeUseCase_Factory implements Factory<CreateSharedListWithOrgCodeUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public CreateSharedListWithOrgCodeUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public CreateSharedListWithOrgCodeUseCase get() {
    // A new use case is constructed on each get, using whatever the provider returns at that
    // moment.
    return newInstance(getTokenProvider.get());
  }

  public static CreateSharedListWithOrgCodeUseCase_Factory create(
      Provider<GetTokenUseCase> getTokenProvider) {
    return new CreateSharedListWithOrgCodeUseCase_Factory(getTokenProvider);
  }

  public static CreateSharedListWithOrgCodeUseCase newInstance(GetTokenUseCase getTokenUseCase) {
    return new CreateSharedListWithOrgCodeUseCase(getTokenUseCase);
  }
}
