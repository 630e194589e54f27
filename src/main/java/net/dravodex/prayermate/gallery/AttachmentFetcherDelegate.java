/*
 * Callbacks for an attachment fetch: success with a path, failure, and completion.
 */
package net.dravodex.prayermate.gallery;

public interface AttachmentFetcherDelegate {

    void attachmentFetchSuccessful(String path);
    void attachmentFetchFailed();
    void attachmentFetchDidFinish();
}
