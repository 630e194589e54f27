/*
 * Implements Dagger's MembersInjector for ExportActivity with a single provider. injectMembers
 * takes a DropboxManager from that provider and assigns it to the activity's package-visible field
 * through the static injectDropboxManager.
 */
package net.dravodex.prayermate;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;

public final class ExportActivity_MembersInjector implements MembersInjector<ExportActivity> {
  private final Provider<DropboxManager> dropboxManagerProvider;

  public ExportActivity_MembersInjector(Provider<DropboxManager> dropboxManagerProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
  }

  public static MembersInjector<ExportActivity> create(
      Provider<DropboxManager> dropboxManagerProvider) {
    return new ExportActivity_MembersInjector(dropboxManagerProvider);
  }

  @Override
  public void injectMembers(ExportActivity instance) {
    // A new get() is made on each call, so the binding decides whether instances are shared.
    injectDropboxManager(instance, dropboxManagerProvider.get());
  }

  public static void injectDropboxManager(ExportActivity instance,
      DropboxManager dropboxManager) {
    instance.dropboxManager = dropboxManager;
  }
}
