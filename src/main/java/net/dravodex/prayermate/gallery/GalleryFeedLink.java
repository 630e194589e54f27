/*
 * Gallery card that, when tapped, parses its url and hands it to
 * PrayerMateURLHandler.handleFeedUrl with the current gallery as parent. It tags its analytics
 * event as a feed preview.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.net.Uri;

import net.dravodex.prayermate.urls.PrayerMateURLHandler;

/**
 * A gallery card that links to an internal feed.
 */
public class GalleryFeedLink extends GalleryItem implements PrayerMateURLHandler.PrayerMateURLHandlerDelegate {

    public String url;

    public GalleryFeedLink(String pUrl, String pLabel) {
        // Uses the label-only constructor, which draws the next id from the shared counter.
        super(pLabel);
        url = pUrl;
        analyticsEvent = "Gallery_preview_feed";
    }

    public void performAction(Activity pActivity,
                              GalleryActivity pGalleryActivity,
                              int pPosition) {
        PrayerMateURLHandler.createBuilder(pActivity).setURLHandlerDelegate(this).setParentGallery(pGalleryActivity).build().handleFeedUrl(Uri.parse(url));
    }

    @Override
    public void urlWasHandled(boolean result) {

    }
}
