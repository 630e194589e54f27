package net.dravodex.prayermate.orm;

/**
 * Told when an attachment's file, requested because it was not held locally, has finished
 * downloading. FirebaseManager calls each registered listener once and then drops it.
 */
public interface AttachmentListener {

    void onAttachedFileDownloaded(String path);

}
