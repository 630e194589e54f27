/*
 * Supplies CreateSharedListForPatronUseCase to dagger, taking its GetTokenUseCase from the held
 * provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateSharedListForPatronUseCase_Factory implements Factory<CreateSharedListForPatronUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public CreateSharedListForPatronUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public CreateSharedListForPatronUseCase get() {
    // The provider is queried on each call rather than once, so its scope decides whether the
    // token use case is shared.
    return newInstance(getTokenProvider.get());
  }

  public static CreateSharedListForPatronUseCase_Factory create(
      Provider<GetTokenUseCase> getTokenProvider) {
    return new CreateSharedListForPatronUseCase_Factory(getTokenProvider);
  }

  public static CreateSharedListForPatronUseCase newInstance(GetTokenUseCase getTokenUseCase) {
    return new CreateSharedListForPatronUseCase(getTokenUseCase);
  }
}
