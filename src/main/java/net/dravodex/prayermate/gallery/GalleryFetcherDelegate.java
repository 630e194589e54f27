package net.dravodex.prayermate.gallery;

/**
 * Receives the outcome of a fetch that yields raw string content.
 */
public interface GalleryFetcherDelegate {

    /**
     * Called if gallery downloaded successfully
     */
    public void galleryFetchSuccessful(Integer galleryId, String content);

    /**
     * Called if gallery failed to download
     */
    public void galleryFetchFailed(Integer galleryId);

    /**
     * Called when gallery ends, regardless of success
     */
    public void galleryFetchDidFinish(Integer galleryId);
}
