/*
 * Builds ValidateTokenUseCase objects for Dagger from one Context provider. create() only stores
 * it, and get() fetches a Context and passes it to newInstance, which calls the constructor.
 */
package net.dravodex.prayermate.auth.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ValidateTokenUseCase_Factory implements Factory<ValidateTokenUseCase> {
  private final Provider<Context> contextProvider;

  public ValidateTokenUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ValidateTokenUseCase get() {
    // Each call builds a separate use case.
    return newInstance(contextProvider.get());
  }

  public static ValidateTokenUseCase_Factory create(Provider<Context> contextProvider) {
    return new ValidateTokenUseCase_Factory(contextProvider);
  }

  public static ValidateTokenUseCase newInstance(Context context) {
    return new ValidateTokenUseCase(context);
  }
}
