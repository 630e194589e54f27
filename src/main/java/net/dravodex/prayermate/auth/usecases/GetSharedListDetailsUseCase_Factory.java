/*
 * Dagger factory for GetSharedListDetailsUseCase, which takes an Android Context from the stored
 * provider.
 */
package net.dravodex.prayermate.auth.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSharedListDetailsUseCase_Factory implements Factory<GetSharedListDetailsUseCase> {
  private final Provider<Context> contextProvider;

  public GetSharedListDetailsUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GetSharedListDetailsUseCase get() {
    // The Context is fetched from the provider on each get, so each new use case gets whatever
    // Context the provider returns at that time.
    return newInstance(contextProvider.get());
  }

  public static GetSharedListDetailsUseCase_Factory create(Provider<Context> contextProvider) {
    return new GetSharedListDetailsUseCase_Factory(contextProvider);
  }

  public static GetSharedListDetailsUseCase newInstance(Context context) {
    return new GetSharedListDetailsUseCase(context);
  }
}
