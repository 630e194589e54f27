package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.dravodex.prayermate.urls.PrayerMateURLHandler;

public class GalleryLink extends GalleryItem implements PrayerMateURLHandler.PrayerMateURLHandlerDelegate {

    public String url;

    // Spinner
    private ProgressDialog mProgressDlg;

    public GalleryLink(String pUrl, String pLabel) {
        super(pLabel, nextAvailableId++);
        url = pUrl;
        analyticsEvent = "Open_gallery_link";
    }

    public void performAction(Activity pActivity, GalleryActivity pGalleryActivity, int pPosition) {
        Uri u = Uri.parse(url);
        // Urls the app recognises open in-app behind a spinner. Any other url goes to an installed
        // app.
        if (PrayerMateURLHandler.canHandleUrl(u)) {

            // We will open the link internally
            // Show waiting dialog
            GalleryLink self = this;
            // The spinner is hidden only when urlWasHandled is called.
            self.showSpinner(pActivity);

            // Hand of link processing to delegate
            PrayerMateURLHandler.createBuilder(pActivity)
                    .setParentGallery(pGalleryActivity)
                    .setURLHandlerDelegate(self)
                    .handleUrl(u);
        } else  {
            // See if there is anything installed that can handle it
            // If not, take no action.
            Intent i = new Intent(Intent.ACTION_VIEW, u);
            // Checking first avoids ActivityNotFoundException. If no app can open the url, nothing
            // happens.
            if (pActivity.getPackageManager().queryIntentActivities(i,0).size() > 0) {
                pActivity.startActivity(i);
            }
        }
    }

    /**
     * Show a wait dialog.
     */
    public void showSpinner(Context c) {
        // At most one dialog per item, so repeated taps do not stack dialogs.
        if (mProgressDlg != null) {
            return;
        }
        mProgressDlg = new ProgressDialog(c);
        mProgressDlg.show();
    }

    /**
     * Hide the wait dialog that shows progress.
     */
    public void hideSpinner() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    // PrayerMateURLHandlerDelegate implementation
    @Override
    public void urlWasHandled(boolean result) {
        // The spinner is hidden whether or not the url was handled.
        hideSpinner();
    }
}
