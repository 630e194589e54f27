/*
 * Builds SetMemberPermissionsUseCase objects for Dagger from one GetTokenUseCase provider.
 * create() wraps the provider, and get() fetches a token use case and hands it to newInstance,
 * which calls the constructor.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetMemberPermissionsUseCase_Factory implements Factory<SetMemberPermissionsUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public SetMemberPermissionsUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public SetMemberPermissionsUseCase get() {
    // Each call returns a new use case; whether the token use case is shared depends on the
    // provider.
    return newInstance(getTokenProvider.get());
  }

  public static SetMemberPermissionsUseCase_Factory create(
      Provider<GetTokenUseCase> getTokenProvider) {
    return new SetMemberPermissionsUseCase_Factory(getTokenProvider);
  }

  public static SetMemberPermissionsUseCase newInstance(GetTokenUseCase getToken) {
    return new SetMemberPermissionsUseCase(getToken);
  }
}
