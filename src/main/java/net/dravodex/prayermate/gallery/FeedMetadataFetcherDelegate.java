/*
 * Callbacks for a feed metadata fetch, each tagged with its request code: success with the feed
 * URI, failure, and completion.
 */
package net.dravodex.prayermate.gallery;

import android.net.Uri;

public interface FeedMetadataFetcherDelegate {
    void feedMetadataFetchSuccessful(Integer requestCode, Uri feedURI);
    void feedMetadataFetchFailed(Integer requestCode);
    void feedMetadataFetchDidFinish(Integer requestCode);
}
