/*
 * Dagger factory that builds a DownloadFileUseCase from a DropboxManager and a Context, each taken
 * from its own Provider. Dagger calls get when it needs an instance, and the static newInstance
 * lets other code build one directly from ready objects.
 */
package net.dravodex.prayermate.dropbox.usecases;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;

public final class DownloadFileUseCase_Factory implements Factory<DownloadFileUseCase> {
  private final Provider<DropboxManager> dropboxManagerProvider;

  private final Provider<Context> contextProvider;

  public DownloadFileUseCase_Factory(Provider<DropboxManager> dropboxManagerProvider,
      Provider<Context> contextProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadFileUseCase get() {
    // Both providers are queried again on each call, so every get returns a new use case; whether
    // the manager and context are shared depends on how those providers are scoped.
    return newInstance(dropboxManagerProvider.get(), contextProvider.get());
  }

  public static DownloadFileUseCase_Factory create(
      Provider<DropboxManager> dropboxManagerProvider, Provider<Context> contextProvider) {
    return new DownloadFileUseCase_Factory(dropboxManagerProvider, contextProvider);
  }

  /**
   * Arguments go manager first, then context, matching the use case constructor.
   */
  public static DownloadFileUseCase newInstance(DropboxManager dropboxManager, Context context) {
    return new DownloadFileUseCase(dropboxManager, context);
  }
}
