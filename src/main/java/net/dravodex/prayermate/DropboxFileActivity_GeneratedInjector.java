package net.dravodex.prayermate;

/**
 * Lets the Hilt component inject the fields of a DropboxFileActivity.
 */
public interface DropboxFileActivity_GeneratedInjector {
  void injectDropboxFileActivity(DropboxFileActivity dropboxFileActivity);
}
