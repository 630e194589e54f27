/*
 * Builds ValidateCreationCodeUseCase objects for Dagger from a single Context provider. create()
 * wraps the provider, and each get() fetches a Context and passes it through newInstance to the
 * constructor.
 */
package net.dravodex.prayermate.auth.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ValidateCreationCodeUseCase_Factory implements Factory<ValidateCreationCodeUseCase> {
  private final Provider<Context> contextProvider;

  public ValidateCreationCodeUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ValidateCreationCodeUseCase get() {
    // The Context is fetched again on every call.
    return newInstance(contextProvider.get());
  }

  public static ValidateCreationCodeUseCase_Factory create(Provider<Context> contextProvider) {
    return new ValidateCreationCodeUseCase_Factory(contextProvider);
  }

  public static ValidateCreationCodeUseCase newInstance(Context context) {
    return new ValidateCreationCodeUseCase(context);
  }
}
