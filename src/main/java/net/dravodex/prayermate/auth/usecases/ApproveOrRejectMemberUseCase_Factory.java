/*
 * Dagger factory that builds ApproveOrRejectMemberUseCase from a GetTokenUseCase supplied by the
 * provider it holds.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApproveOrRejectMemberUseCase_Factory implements Factory<ApproveOrRejectMemberUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public ApproveOrRejectMemberUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public ApproveOrRejectMemberUseCase get() {
    // Asks the provider on every get, so whether instances share a GetTokenUseCase depends on how
    // that provider is scoped.
    return newInstance(getTokenProvider.get());
  }

  public static ApproveOrRejectMemberUseCase_Factory create(
      Provider<GetTokenUseCase> getTokenProvider) {
    return new ApproveOrRejectMemberUseCase_Factory(getTokenProvider);
  }

  public static ApproveOrRejectMemberUseCase newInstance(GetTokenUseCase getTokenUseCase) {
    return new ApproveOrRejectMemberUseCase(getTokenUseCase);
  }
}
