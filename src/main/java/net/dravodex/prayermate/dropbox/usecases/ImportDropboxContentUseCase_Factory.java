/*
 * Dagger factory that builds an ImportDropboxContentUseCase from an application Context and a
 * DropboxManager, each held in a Provider. Dagger calls get, and newInstance builds one directly
 * from ready objects.
 */
package net.dravodex.prayermate.dropbox.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;

public final class ImportDropboxContentUseCase_Factory implements Factory<ImportDropboxContentUseCase> {
  private final Provider<Context> appContextProvider;

  private final Provider<DropboxManager> dropboxManagerProvider;

  public ImportDropboxContentUseCase_Factory(Provider<Context> appContextProvider,
      Provider<DropboxManager> dropboxManagerProvider) {
    this.appContextProvider = appContextProvider;
    this.dropboxManagerProvider = dropboxManagerProvider;
  }

  @Override
  public ImportDropboxContentUseCase get() {
    // Both providers are queried on every call; unlike the download factory, the context comes
    // first here, matching this use case's constructor.
    return newInstance(appContextProvider.get(), dropboxManagerProvider.get());
  }

  public static ImportDropboxContentUseCase_Factory create(
      Provider<Context> appContextProvider, Provider<DropboxManager> dropboxManagerProvider) {
    return new ImportDropboxContentUseCase_Factory(appContextProvider, dropboxManagerProvider);
  }

  public static ImportDropboxContentUseCase newInstance(Context appContext,
      DropboxManager dropboxManager) {
    return new ImportDropboxContentUseCase(appContext, dropboxManager);
  }
}
