/*
 * Implements Dagger's MembersInjector for DropboxFileActivity. It keeps one Provider for each of
 * the two injected fields. injectMembers takes a value from each provider and writes it into the
 * activity's package-visible field through a static per-field method.
 */
package net.dravodex.prayermate;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;

public final class DropboxFileActivity_MembersInjector implements MembersInjector<DropboxFileActivity> {
  private final Provider<DropboxManager> dropboxManagerProvider;

  private final Provider<ListDropboxFolderUseCase> listDropboxFolderProvider;

  public DropboxFileActivity_MembersInjector(Provider<DropboxManager> dropboxManagerProvider,
      Provider<ListDropboxFolderUseCase> listDropboxFolderProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
    this.listDropboxFolderProvider = listDropboxFolderProvider;
  }

  /**
   * The static factory only wraps the constructor and adds no checks, so null providers surface
   * later as a NullPointerException when injectMembers calls get().
   */
  public static MembersInjector<DropboxFileActivity> create(
      Provider<DropboxManager> dropboxManagerProvider,
      Provider<ListDropboxFolderUseCase> listDropboxFolderProvider) {
    return new DropboxFileActivity_MembersInjector(dropboxManagerProvider, listDropboxFolderProvider);
  }

  @Override
  public void injectMembers(DropboxFileActivity instance) {
    // get() is called on every injection, so whether two activities share a manager depends on how
    // the provider is bound, not on this class.
    injectDropboxManager(instance, dropboxManagerProvider.get());
    injectListDropboxFolder(instance, listDropboxFolderProvider.get());
  }

  public static void injectDropboxManager(DropboxFileActivity instance,
      DropboxManager dropboxManager) {
    instance.dropboxManager = dropboxManager;
  }

  public static void injectListDropboxFolder(DropboxFileActivity instance,
      ListDropboxFolderUseCase listDropboxFolder) {
    instance.listDropboxFolder = listDropboxFolder;
  }
}
