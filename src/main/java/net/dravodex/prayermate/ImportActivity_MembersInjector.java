/*
 * Implements Dagger's MembersInjector for ImportActivity. It holds one Provider for each of its
 * three injected fields: the Dropbox manager and the two Dropbox use cases. injectMembers takes a
 * value from each provider in turn and writes it into the matching package-visible field of the
 * activity through a static per-field method. The static methods can also be called on their own
 * with an explicit value.
 */
package net.dravodex.prayermate;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;

public final class ImportActivity_MembersInjector implements MembersInjector<ImportActivity> {
  private final Provider<DropboxManager> dropboxManagerProvider;

  private final Provider<ImportDropboxContentUseCase> importDropboxContentUseCaseProvider;

  private final Provider<ListDropboxFolderUseCase> listDropboxFolderUseCaseProvider;

  /**
   * The providers are stored as given, without null checks, so a missing provider fails only when
   * injectMembers runs.
   */
  public ImportActivity_MembersInjector(Provider<DropboxManager> dropboxManagerProvider,
      Provider<ImportDropboxContentUseCase> importDropboxContentUseCaseProvider,
      Provider<ListDropboxFolderUseCase> listDropboxFolderUseCaseProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
    this.importDropboxContentUseCaseProvider = importDropboxContentUseCaseProvider;
    this.listDropboxFolderUseCaseProvider = listDropboxFolderUseCaseProvider;
  }

  /**
   * The static factory simply wraps the constructor.
   */
  public static MembersInjector<ImportActivity> create(
      Provider<DropboxManager> dropboxManagerProvider,
      Provider<ImportDropboxContentUseCase> importDropboxContentUseCaseProvider,
      Provider<ListDropboxFolderUseCase> listDropboxFolderUseCaseProvider) {
    return new ImportActivity_MembersInjector(dropboxManagerProvider, importDropboxContentUseCaseProvider, listDropboxFolderUseCaseProvider);
  }

  /**
   * Each call runs get() on all three providers, so the bindings, not this class, decide whether
   * instances are shared between activities. The fields are assigned in declaration order, and
   * none of them reads another.
   */
  @Override
  public void injectMembers(ImportActivity instance) {
    injectDropboxManager(instance, dropboxManagerProvider.get());
    injectImportDropboxContentUseCase(instance, importDropboxContentUseCaseProvider.get());
    injectListDropboxFolderUseCase(instance, listDropboxFolderUseCaseProvider.get());
  }

  /**
   * Writes straight into the field, overwriting any earlier value; a null argument leaves the
   * field null.
   */
  public static void injectDropboxManager(ImportActivity instance,
      DropboxManager dropboxManager) {
    instance.dropboxManager = dropboxManager;
  }

  public static void injectImportDropboxContentUseCase(ImportActivity instance,
      ImportDropboxContentUseCase importDropboxContentUseCase) {
    instance.importDropboxContentUseCase = importDropboxContentUseCase;
  }

  public static void injectListDropboxFolderUseCase(ImportActivity instance,
      ListDropboxFolderUseCase listDropboxFolderUseCase) {
    instance.listDropboxFolderUseCase = listDropboxFolderUseCase;
  }
}
