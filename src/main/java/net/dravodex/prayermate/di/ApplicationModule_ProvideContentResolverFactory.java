/*
 * Supplies a ContentResolver to the dependency graph. Each get() call fetches the application
 * Context from the held provider and passes it through the static provideContentResolver, which
 * asks ApplicationModule.INSTANCE for the resolver.
 */
package net.dravodex.prayermate.di;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideContentResolverFactory
    implements Factory<ContentResolver> {
  private final Provider<Context> appContextProvider;

  public ApplicationModule_ProvideContentResolverFactory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(appContextProvider.get());
  }

  public static ApplicationModule_ProvideContentResolverFactory create(
      Provider<Context> appContextProvider) {
    return new ApplicationModule_ProvideContentResolverFactory(appContextProvider);
  }

  /**
   * Throws if the module returns null, so callers of get() never receive a null resolver.
   */
  public static ContentResolver provideContentResolver(Context appContext) {
    return Preconditions.checkNotNullFromProvides(
        ApplicationModule.INSTANCE.provideContentResolver(appContext));
  }
}
