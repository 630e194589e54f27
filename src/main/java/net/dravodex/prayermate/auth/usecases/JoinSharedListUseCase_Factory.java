/*
 * Builds JoinSharedListUseCase objects for Dagger from a single GetTokenUseCase provider. create()
 * just stores the provider, and get() fetches a token use case and passes it to newInstance, which
 * calls the constructor.
 */
package net.dravodex.prayermate.auth.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JoinSharedListUseCase_Factory implements Factory<JoinSharedListUseCase> {
  private final Provider<GetTokenUseCase> getTokenProvider;

  public JoinSharedListUseCase_Factory(Provider<GetTokenUseCase> getTokenProvider) {
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public JoinSharedListUseCase get() {
    // Each call builds a new use case.
    return newInstance(getTokenProvider.get());
  }

  public static JoinSharedListUseCase_Factory create(Provider<GetTokenUseCase> getTokenProvider) {
    return new JoinSharedListUseCase_Factory(getTokenProvider);
  }

  public static JoinSharedListUseCase newInstance(GetTokenUseCase getToken) {
    return new JoinSharedListUseCase(getToken);
  }
}
