/*
 * Builds GetSharedListNotificationsUseCase objects for Dagger from a Context provider and a
 * GetTokenUseCase provider. create() only wraps the two providers. Each get() pulls one value from
 * each provider and passes them to newInstance, which calls the use case's constructor.
 */
package net.dravodex.prayermate.auth.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSharedListNotificationsUseCase_Factory implements Factory<GetSharedListNotificationsUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<GetTokenUseCase> getTokenProvider;

  public GetSharedListNotificationsUseCase_Factory(Provider<Context> contextProvider,
      Provider<GetTokenUseCase> getTokenProvider) {
    this.contextProvider = contextProvider;
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public GetSharedListNotificationsUseCase get() {
    // Context is requested before the token use case. Every call yields a new use case, even when
    // the providers hand back shared values.
    return newInstance(contextProvider.get(), getTokenProvider.get());
  }

  public static GetSharedListNotificationsUseCase_Factory create(
      Provider<Context> contextProvider, Provider<GetTokenUseCase> getTokenProvider) {
    return new GetSharedListNotificationsUseCase_Factory(contextProvider, getTokenProvider);
  }

  public static GetSharedListNotificationsUseCase newInstance(Context context,
      GetTokenUseCase getToken) {
    return new GetSharedListNotificationsUseCase(context, getToken);
  }
}
