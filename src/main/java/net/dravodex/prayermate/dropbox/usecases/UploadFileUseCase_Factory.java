/*
 * Dagger factory that builds an UploadFileUseCase from a DropboxManager held in a Provider. Dagger
 * calls get, and newInstance builds one directly from a ready manager.
 */
package net.dravodex.prayermate.dropbox.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;

public final class UploadFileUseCase_Factory implements Factory<UploadFileUseCase> {
  private final Provider<DropboxManager> dropboxManagerProvider;

  public UploadFileUseCase_Factory(Provider<DropboxManager> dropboxManagerProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
  }

  @Override
  public UploadFileUseCase get() {
    // The provider is queried again each time, so every get creates a new use case.
    return newInstance(dropboxManagerProvider.get());
  }

  public static UploadFileUseCase_Factory create(Provider<DropboxManager> dropboxManagerProvider) {
    return new UploadFileUseCase_Factory(dropboxManagerProvider);
  }

  public static UploadFileUseCase newInstance(DropboxManager dropboxManager) {
    return new UploadFileUseCase(dropboxManager);
  }
}
