package net.dravodex.prayermate.gallery;

import net.dravodex.prayermate.feeds.GalleryFeed;

/**
 * Receives the outcome of a fetch that yields a parsed GalleryFeed.
 */
public interface GalleryFeedFetcherDelegate {
    /**
     * Called if gallery feed downloaded successfully
     */
    public void galleryFeedFetchSuccessful(Integer galleryId, GalleryFeed feed);

    /**
     * Called if gallery feed failed to download
     */
    public void galleryFeedFetchFailed(Integer galleryId);

    /**
     * Called when gallery feed download ends, regardless of success
     */
    public void galleryFeedFetchDidFinish(Integer galleryId);

}
