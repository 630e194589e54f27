/*
 * Builds UpdateSharedListNameUseCase objects for Dagger from a Context provider and a
 * GetTokenUseCase provider. create() only wraps the two providers. Each get() takes one value from
 * each, Context first, and newInstance passes them to the constructor in that same order.
 */
package net.dravodex.prayermate.auth.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateSharedListNameUseCase_Factory implements Factory<UpdateSharedListNameUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<GetTokenUseCase> getTokenProvider;

  public UpdateSharedListNameUseCase_Factory(Provider<Context> contextProvider,
      Provider<GetTokenUseCase> getTokenProvider) {
    this.contextProvider = contextProvider;
    this.getTokenProvider = getTokenProvider;
  }

  @Override
  public UpdateSharedListNameUseCase get() {
    // Nothing is cached, so every call yields a new use case.
    return newInstance(contextProvider.get(), getTokenProvider.get());
  }

  public static UpdateSharedListNameUseCase_Factory create(
      Provider<Context> contextProvider, Provider<GetTokenUseCase> getTokenProvider) {
    return new UpdateSharedListNameUseCase_Factory(contextProvider, getTokenProvider);
  }

  public static UpdateSharedListNameUseCase newInstance(Context context,
      GetTokenUseCase getToken) {
    return new UpdateSharedListNameUseCase(context, getToken);
  }
}
