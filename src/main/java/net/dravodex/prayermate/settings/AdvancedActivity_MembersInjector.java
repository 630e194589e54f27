/*
 * Gives AdvancedActivity its Dropbox manager, its Dropbox import and folder-listing use cases and
 * its billing manager. create or the constructor stores one provider per field. injectMembers then
 * asks each provider for a value and passes it to a static setter that assigns the matching field.
 * Each setter can also be called on its own.
 */
package net.dravodex.prayermate.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;

/**
 * Sets AdvancedActivity's four injected fields from their providers. The fields are written
 * directly, so they must stay non-private. PMListActivity, its superclass, has no injected fields.
 */
public final class AdvancedActivity_MembersInjector implements MembersInjector<AdvancedActivity> {
  /**
   * Providers are only stored here; no dependency is built until injectMembers calls get().
   */
  private final Provider<DropboxManager> dropboxManagerProvider;

  private final Provider<ImportDropboxContentUseCase> importDropboxContentProvider;

  private final Provider<ListDropboxFolderUseCase> listDropboxFolderProvider;

  private final Provider<PlayBillingManager> playBillingManagerProvider;

  public AdvancedActivity_MembersInjector(Provider<DropboxManager> dropboxManagerProvider,
      Provider<ImportDropboxContentUseCase> importDropboxContentProvider,
      Provider<ListDropboxFolderUseCase> listDropboxFolderProvider,
      Provider<PlayBillingManager> playBillingManagerProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
    this.importDropboxContentProvider = importDropboxContentProvider;
    this.listDropboxFolderProvider = listDropboxFolderProvider;
    this.playBillingManagerProvider = playBillingManagerProvider;
  }

  /**
   * Keeps each provider as given without null checks, so a null provider fails only when
   * injectMembers calls get() on it.
   */
  public static MembersInjector<AdvancedActivity> create(
      Provider<DropboxManager> dropboxManagerProvider,
      Provider<ImportDropboxContentUseCase> importDropboxContentProvider,
      Provider<ListDropboxFolderUseCase> listDropboxFolderProvider,
      Provider<PlayBillingManager> playBillingManagerProvider) {
    return new AdvancedActivity_MembersInjector(dropboxManagerProvider, importDropboxContentProvider, listDropboxFolderProvider, playBillingManagerProvider);
  }

  /**
   * Fields are set in declaration order. get() is called on each injection, so whether instances
   * are shared depends on each binding's scope.
   */
  @Override
  public void injectMembers(AdvancedActivity instance) {
    // If one get() throws, the fields after it stay unset while the ones before keep their new
    // values.
    injectDropboxManager(instance, dropboxManagerProvider.get());
    injectImportDropboxContent(instance, importDropboxContentProvider.get());
    injectListDropboxFolder(instance, listDropboxFolderProvider.get());
    injectPlayBillingManager(instance, playBillingManagerProvider.get());
  }

  /**
   * A plain assignment: a null argument leaves the field null, and a second call overwrites the
   * earlier value.
   */
  public static void injectDropboxManager(AdvancedActivity instance,
      DropboxManager dropboxManager) {
    instance.dropboxManager = dropboxManager;
  }

  public static void injectImportDropboxContent(AdvancedActivity instance,
      ImportDropboxContentUseCase importDropboxContent) {
    instance.importDropboxContent = importDropboxContent;
  }

  public static void injectListDropboxFolder(AdvancedActivity instance,
      ListDropboxFolderUseCase listDropboxFolder) {
    instance.listDropboxFolder = listDropboxFolder;
  }

  /**
   * Can be called alone to set only the billing manager, leaving the three Dropbox fields as they
   * are.
   */
  public static void injectPlayBillingManager(AdvancedActivity instance,
      PlayBillingManager playBillingManager) {
    instance.playBillingManager = playBillingManager;
  }
}
