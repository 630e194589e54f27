/*
 * Declares the hook that performs member injection into a DropboxLoginActivity.
 */
package net.dravodex.prayermate.activities;

public interface DropboxLoginActivity_GeneratedInjector {
  void injectDropboxLoginActivity(DropboxLoginActivity dropboxLoginActivity);
}
