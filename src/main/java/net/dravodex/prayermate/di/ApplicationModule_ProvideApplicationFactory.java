/*
 * Supplies the PrayerMateApplication instance to the dependency graph. get() pulls a Context from
 * the held provider and hands it to the static provideApplication, which delegates to
 * ApplicationModule.INSTANCE and rejects a null result.
 */
package net.dravodex.prayermate.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.dravodex.prayermate.PrayerMateApplication;

public final class ApplicationModule_ProvideApplicationFactory
    implements Factory<PrayerMateApplication> {
  private final Provider<Context> appContextProvider;

  public ApplicationModule_ProvideApplicationFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PrayerMateApplication get() {
    return provideApplication(appContextProvider.get());
  }

  public static ApplicationModule_ProvideApplicationFactory create(
      Provider<Context> appContextProvider) {
    return new ApplicationModule_ProvideApplicationFactory(appContextProvider);
  }

  /**
   * This can be called without a factory instance. checkNotNullFromProvides throws rather than
   * letting a null from the module reach injection sites.
   */
  public static PrayerMateApplication provideApplication(Context appContext) {
    return Preconditions.checkNotNullFromProvides(
        ApplicationModule.INSTANCE.provideApplication(appContext));
  }
}
