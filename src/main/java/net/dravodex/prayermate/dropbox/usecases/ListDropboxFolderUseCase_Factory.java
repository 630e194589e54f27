/*
 * Dagger factory that builds a ListDropboxFolderUseCase from a DropboxManager held in a Provider.
 * Dagger calls get, and newInstance builds one directly from a ready manager.
 */
package net.dravodex.prayermate.dropbox.usecases;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;

public final class ListDropboxFolderUseCase_Factory implements Factory<ListDropboxFolderUseCase> {
  private final Provider<DropboxManager> dropboxManagerProvider;

  public ListDropboxFolderUseCase_Factory(Provider<DropboxManager> dropboxManagerProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
  }

  @Override
  public ListDropboxFolderUseCase get() {
    // The provider is queried on every call, so each get yields a new use case object.
    return newInstance(dropboxManagerProvider.get());
  }

  public static ListDropboxFolderUseCase_Factory create(
      Provider<DropboxManager> dropboxManagerProvider) {
    return new ListDropboxFolderUseCase_Factory(dropboxManagerProvider);
  }

  public static ListDropboxFolderUseCase newInstance(DropboxManager dropboxManager) {
    return new ListDropboxFolderUseCase(dropboxManager);
  }
}
