/*
 * Builds UpdateSharedListNotificationsUseCase objects for Dagger from a Context provider and a
 * GetTokenUseCase provider. create() just stores both providers. Each get() pulls a Context and
 * then a token use case and hands them to newInstance, which calls the constructor with them.
 */
package net.dravodex.prayermate.auth.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateSharedListNotificationsUseCase_Factory implements Factory<UpdateSharedListNotificationsUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<GetTokenUseCase> getTokenProvider;

  public UpdateSharedListNotificationsUseCase_Factory(Provider<Context> contextProvider,
      Provider<GetTokenUseCase> getTokenProvider) {
    this.contextProvider = contextProvider;
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public UpdateSharedListNotificationsUseCase get() {
    // A new use case is built per call; whether either argument is shared is decided by its
    // provider.
    return newInstance(contextProvider.get(), getTokenProvider.get());
  }

  public static UpdateSharedListNotificationsUseCase_Factory create(
      Provider<Context> contextProvider, Provider<GetTokenUseCase> getTokenProvider) {
    return new UpdateSharedListNotificationsUseCase_Factory(contextProvider, getTokenProvider);
  }

  public static UpdateSharedListNotificationsUseCase newInstance(Context context,
      GetTokenUseCase getToken) {
    return new UpdateSharedListNotificationsUseCase(context, getToken);
  }
}
