/*
 * Gallery prayer whose text lives at a URL and is fetched on demand. downloadExternalContent
 * decrypts the URL when an encryption key is set and asks FetchContentUseCase to fetch it, with
 * this object as delegate. The delegate callbacks store either the decrypted text or an error
 * message, then broadcast a refresh within the app package. From then on getPrayerContents returns
 * the stored text instead of a loading placeholder. performAction opens MulticardGalleryActivity
 * with the title, position and gallery context.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;

public class GalleryExternalPrayer extends GalleryPrayer implements GalleryFetcherDelegate {

    public String url;
    private String downloadedContent;

    /**
     * Constructor for an external prayer
     */
    public GalleryExternalPrayer (String pUrl, String pTitle, boolean pIsMarkdown) {
        super(pTitle, pIsMarkdown);
        url = pUrl;
    }

    @Override
    public boolean isDownloadable() {
        // Encrypted external prayers are reported as not downloadable.
        return encryptionKey == null;
    }

    public void performAction(Activity pActivity, GalleryActivity pGalleryActivity, int pPosition) {
        // Common variables
        Intent callbackIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("title", getLabel());
        mBundle.putInt("item_index", pPosition);
        mBundle.putString("gallery_content", pGalleryActivity.getFetchedGalleryContent());

        // When the caller has a request code, it is both forwarded in the bundle and reused for
        // startActivityForResult; otherwise 39 is used.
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
        if (pGalleryActivity.getCurrentRequestCode() != null) {
            pActivity.startActivityForResult(callbackIntent, pGalleryActivity.getCurrentRequestCode());
        } else {
            pActivity.startActivityForResult(callbackIntent, 39);

        }
    }

    public String getPrayerContents() {
        // Returns the placeholder until a fetch callback has stored either success or error text.
        return downloadedContent == null ? "Loading..." : downloadedContent;
    }

    public void downloadExternalContent() {
        // Only the first call fetches; after any outcome, including the error text, further calls
        // do nothing.
        if (downloadedContent == null) {
            String u = url;
            if (encryptionKey != null && url != null) {
                // With a key set, the stored URL is itself encrypted and is decrypted before use.
                u = decryptString(url);
                Log.v("pm","Decrypted URL");
            }
            if (u != null) {
                Log.v("pm","Downloading external prayer");
                // The gallery id argument is null, and the callbacks below do not read their id.
                FetchContentUseCase.getInstance().executeDelegated(GalleryExternalPrayer.this, null, u);
            }
        }
    }

    // Delegate implementation of GalleryFetcherDelegate
    public void galleryFetchSuccessful(Integer galleryId, String content) {
        // Content is decrypted with the same key as the URL; without a key, decryptString returns
        // it unchanged.
        downloadedContent = decryptString(content);
        refreshContainer();
    }

    public void galleryFetchFailed(Integer galleryId) {
        downloadedContent = "Error downloading content";
        refreshContainer();
    }

    public void galleryFetchDidFinish(Integer galleryId) {
    }

    void refreshContainer()
    {
        // With no inherited mActivity, the content is still stored but no refresh broadcast is
        // sent.
        if (mActivity != null) {
            Intent i = new Intent("net.dravodex.prayermate.refreshPrayerGalleryContent");
            // Restricting the broadcast to the app's own package keeps other apps from receiving
            // it.
            i.setPackage(mActivity.getBaseContext().getPackageName());
            mActivity.sendBroadcast(i);
        }
    }

    @Override
    public String getAnalyticsLabel() {
        // Analytics report the URL, which getAnalyticsArgs trims to its last 36 characters.
        return url;
    }
}
