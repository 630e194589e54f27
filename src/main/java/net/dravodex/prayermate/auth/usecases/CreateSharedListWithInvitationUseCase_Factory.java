/*
 * Dagger factory for CreateSharedListWithInvitationUseCase, whose only dependency is a
 * GetTokenUseCase taken from the held provider.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateSharedListWithInvitationUseCase_Factory implements Factory<CreateSharedListWithInvitationUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public CreateSharedListWithInvitationUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public CreateSharedListWithInvitationUseCase get() {
    return newInstance(getTokenProvider.get());
  }

  public static CreateSharedListWithInvitationUseCase_Factory create(
      Provider<GetTokenUseCase> getTokenProvider) {
    return new CreateSharedListWithInvitationUseCase_Factory(getTokenProvider);
  }

  /**
   * Constructs the use case directly from an instance that is already available, without a
   * provider.
   */
  public static CreateSharedListWithInvitationUseCase newInstance(GetTokenUseCase getTokenUseCase) {
    return new CreateSharedListWithInvitationUseCase(getTokenUseCase);
  }
}
