package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Represents a single-prayer gallery item, where the
 * data is stored inline with the schema.
 */
public class GalleryInlinePrayer extends GalleryPrayer {

    /** The hard-coded text of the prayer */
    private String prayerText;

    /**
     * Constructor for an inline prayer
     */
    public GalleryInlinePrayer (String pPrayerText, String pTitle, boolean pIsMarkdown) {
        super(pTitle, pIsMarkdown);
        prayerText = pPrayerText;
    }

    /**
     * Opens MulticardGalleryActivity with the same extras as GalleryExternalPrayer, including the
     * fetched gallery content and this item's position.
     */
    public void performAction(Activity pActivity, GalleryActivity pGalleryActivity, int pPosition) {
        // Common variables
        Intent callbackIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("title", getLabel());
        mBundle.putInt("item_index", pPosition);
        mBundle.putString("gallery_content", pGalleryActivity.getFetchedGalleryContent());

        if (pGalleryActivity.getCurrentRequestCode() != null) {
            mBundle.putInt("current_request_code", pGalleryActivity.getCurrentRequestCode());
        }
        if (pdfAttachmentUrl != null) {
            mBundle.putString("pdf_url", pdfAttachmentUrl);
        }
        if (pGalleryActivity.getDefaultCategory() != null) {
            mBundle.putLong("cid", pGalleryActivity.getDefaultCategory().getId());
        }
        if (pGalleryActivity.getSelectedSubject() != null) {
            mBundle.putLong("sid", pGalleryActivity.getSelectedSubject().getId());
        }
        if (pGalleryActivity.getAnalyticsEvent() != null) {
            mBundle.putString("analytics_event", pGalleryActivity.getAnalyticsEvent());
        }
        callbackIntent.setClass(pActivity, MulticardGalleryActivity.class);

        // Start next prayer activity
        callbackIntent.putExtras(mBundle);
        // The caller's request code is reused, so results return to the same handler. The fallback
        // code is 39.
        if (pGalleryActivity.getCurrentRequestCode() != null) {
            pActivity.startActivityForResult(callbackIntent, pGalleryActivity.getCurrentRequestCode());
        } else {
            pActivity.startActivityForResult(callbackIntent, 39);

        }

    }

    /**
     * Get the contents of the prayer described by this prayer
     * @return string of immediate contents
     */
    public String getPrayerContents() {
        // The text is available immediately, with no download.
        return prayerText;
    }

    /**
     * Always downloadable, unlike external prayers, which are downloadable only when they have no
     * key.
     */
    public boolean isDownloadable() {
        return true;
    }

}
