/*
 * Supplies a DropboxLoginActivity with its DropboxManager. injectMembers takes one value from the
 * provider per call and passes it to the static setter, which assigns the activity's field.
 */
package net.dravodex.prayermate.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dravodex.prayermate.dropbox.DropboxManager;

public final class DropboxLoginActivity_MembersInjector implements MembersInjector<DropboxLoginActivity> {
  private final Provider<DropboxManager> dropboxManagerProvider;

  public DropboxLoginActivity_MembersInjector(Provider<DropboxManager> dropboxManagerProvider) {
    this.dropboxManagerProvider = dropboxManagerProvider;
  }

  public static MembersInjector<DropboxLoginActivity> create(
      Provider<DropboxManager> dropboxManagerProvider) {
    return new DropboxLoginActivity_MembersInjector(dropboxManagerProvider);
  }

  @Override
  public void injectMembers(DropboxLoginActivity instance) {
    injectDropboxManager(instance, dropboxManagerProvider.get());
  }

  public static void injectDropboxManager(DropboxLoginActivity instance,
      DropboxManager dropboxManager) {
    // Direct assignment requires the field to stay non-private and visible within this package.
    instance.dropboxManager = dropboxManager;
  }
}
