/*
 * A gallery prayer pack whose cards live at a remote URL. downloadExternalContent asks
 * FetchContentUseCase to fetch it with this object as delegate. galleryFetchSuccessful then parses
 * the JSON into pack-level settings and one GalleryInlinePrayer per card. Success or failure goes
 * to the optional PrayerPackDownloadCallback, and either way the gallery is told to redraw through
 * an app-local broadcast. That broadcast is sent only once setActivity has been called, and the
 * same activity is passed when resolving an encryption key. performAction opens the pack in
 * MulticardGalleryActivity.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.feeds.FeedGallery;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** ExternalPrayerPack extends GalleryPrayerPack with remote features.
 *
 */
public class ExternalPrayerPack extends GalleryPrayerPack implements GalleryFetcherDelegate {

    static final String TAG = "PrayerPack";
    /**
     * Source of the pack JSON; it is also handed to the detail screen and used for analytics.
     */
    protected String url;

    private Activity mActivity;
    /**
     * Set from the response's client version bounds; it stays false until a response has been
     * parsed.
     */
    protected boolean mRequiresNewerClient;
    /**
     * Both come from the response's "twwy_next_step" object and stay null when that object or its
     * keys are absent.
     */
    protected String mNextStepUrl;
    protected String mNextStepName;
    /**
     * Optional; when null, outcomes are not reported anywhere.
     */
    protected PrayerPackDownloadCallback downloadCallback = null;

    /**
     * Starts with an empty prayer list, which downloadExternalContent treats as not yet
     * downloaded; the slug is derived from the URL for analytics.
     */
    public ExternalPrayerPack(String prayerPackUrl, String prayerPackLabel) {
        super(prayerPackLabel, new ArrayList<>(), false);
        url = prayerPackUrl;
        slug = GalleryFeed.getAnalyticsIdForURL(prayerPackUrl);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void performAction(Activity context, GalleryActivity galleryActivity, int index) {
        final Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putString("title", getLabel());
        args.putInt("item_index", index);
        args.putString("prayer_pack_url", url);
        if (galleryActivity.getCurrentRequestCode() != null) {
            args.putInt("current_request_code", galleryActivity.getCurrentRequestCode());
        }
        if (pdfAttachmentUrl != null) {
            args.putString("pdf_url", pdfAttachmentUrl);
        }
        if (galleryActivity.getDefaultCategory() != null) {
            args.putLong("cid", galleryActivity.getDefaultCategory().getId());
        }
        if (galleryActivity.getSelectedSubject() != null) {
            args.putLong("sid", galleryActivity.getSelectedSubject().getId());
        }
        if (galleryActivity.getAnalyticsEvent() != null) {
            args.putString("analytics_event", galleryActivity.getAnalyticsEvent());
        }

        intent.setClass(context, MulticardGalleryActivity.class);
        intent.putExtras(args);
        if (galleryActivity.getCurrentRequestCode() != null) {
            context.startActivityForResult(intent, galleryActivity.getCurrentRequestCode());
        } else {
            context.startActivityForResult(intent, 39);
        }
    }

    public String getNextStepURL() {
        return mNextStepUrl;
    }

    public String getNextStepName() {
        return mNextStepName;
    }

    @Override
    public void downloadExternalContent() {

        // Fetches only while no prayers are loaded. After a non-empty success, or after the
        // one-card error list, further calls do nothing.
        if (prayers == null || prayers.size() == 0) {
            Log.v(TAG, "Downloading external prayer from " + url);
            FetchContentUseCase.getInstance().executeDelegated(this, null, url);
        }
    }

    public void setDownloadCallback(PrayerPackDownloadCallback callback) {
        downloadCallback = callback;
    }

    @Override
    public void galleryFetchSuccessful(Integer requestCode, String returnedContent) {
        Log.v(TAG, "Fetched " + returnedContent);
        try {
            JSONObject responseObject = new JSONObject(returnedContent);
            if (responseObject.has("cards")) {
                JSONArray cards = responseObject.getJSONArray("cards");
                prayers = new ArrayList<>(cards.length());
                isMarkdown = responseObject.has("markdown") && responseObject.getBoolean("markdown");
                // image_resource wins when both keys are present; with neither, the icon settings
                // keep their previous values.
                if (responseObject.has("image_resource") && !responseObject.isNull("image_resource")) {
                    iconName = responseObject.getString("image_resource");
                    iconType = Item2.IconType.Drawable;
                    hasOriginalIconColours = true;
                } else if (responseObject.has("image_url") && !responseObject.isNull("image_url")) {
                    iconUri = Uri.parse(responseObject.getString("image_url"));
                    iconType = Item2.IconType.RemoteUri;
                }
                if (responseObject.has("introductory_text") && !responseObject.isNull("introductory_text")) {
                    introductoryText = responseObject.getString("introductory_text");
                }
                if (responseObject.has("external_source_url") && !responseObject.isNull("external_source_url")) {
                    externalSourceUri = Uri.parse(responseObject.getString("external_source_url"));
                }
                // The key is read before the card loop below, which passes each card's text
                // through decryptString.
                if (responseObject.has("encryption_key") && !responseObject.isNull("encryption_key")) {
                    encryptionKey = Gallery.getEncryptionKeyFromId(mActivity, responseObject.get("encryption_key"));
                }

                if (responseObject.has("purchase_name") && !responseObject.isNull("purchase_name")) {
                    purchaseName = responseObject.getString("purchase_name");
                }

                if (responseObject.has("default_list") && !responseObject.isNull("default_list")) {
                    try {
                        final JSONObject listObject = responseObject.getJSONObject("default_list");
                        // isNull also returns true for a missing key, so an absent name, pinned or
                        // weight falls back to null, false or 0.
                        defaultListName = listObject.isNull("name") ? null : listObject.getString("name");
                        defaultListIsPinned = !listObject.isNull("pinned") && listObject.getBoolean("pinned");
                        defaultListWeight = listObject.isNull("weight") ? 0 : listObject.getInt("weight");
                    } catch (JSONException ignored) {
                        //a malformed default list is ignored
                    }
                }

                if (responseObject.has("twwy_next_step") && !responseObject.isNull("twwy_next_step")) {
                    try {
                        final JSONObject nextStepObject = responseObject.getJSONObject("twwy_next_step");
                        mNextStepUrl = nextStepObject.isNull("json_url") ? null : nextStepObject.getString("json_url");
                        mNextStepName = nextStepObject.isNull("label") ? null : nextStepObject.getString("label");

                    } catch (JSONException ignored) {
                        //a malformed next step is ignored
                    }
                }

                checkAppCompatibility(responseObject);
                String groupLabel = "";
                // The response label replaces the pack's label. Otherwise the existing label is
                // kept, and "" is used only when there is none. Every card gets this as its group
                // label.
                if (responseObject.has("label") && !responseObject.isNull("label")) {
                    groupLabel = responseObject.getString("label");
                    label = groupLabel;
                } else if (label != null) {
                    groupLabel = label.toString();
                }

                Log.v(TAG, "Processing " + cards.length() + " card(s)");

                for (int i = 0; i < cards.length(); i++) {
                    JSONObject card = cards.getJSONObject(i);
                    final String prayerText = this.decryptString(card.getString("prayer_text"));
                    GalleryInlinePrayer prayer = new GalleryInlinePrayer(prayerText, groupLabel, isMarkdown);
                    // Each card copies the pack-level values parsed above, so this loop must come
                    // after all of them.
                    prayer.iconName = this.iconName;
                    prayer.iconUri = this.iconUri;
                    prayer.iconType = this.iconType;
                    prayer.hasOriginalIconColours = this.hasOriginalIconColours;
                    prayer.introductoryText = this.introductoryText;
                    prayer.externalSourceUri = this.externalSourceUri;
                    prayer.setPrayerPack(this);
                    prayers.add(prayer);
                }

            }
            if (downloadCallback != null) {
                downloadCallback.onDownloadSuccess();
            }
        } catch (Exception e) {
            if (downloadCallback != null) {
                downloadCallback.onDownloadFailure(e);
            }
            this.showErrorCard();
            FirebaseCrashlytics.getInstance().recordException(e);

            return;
        }
        refreshContainer();
    }

    /**
     * Absent or null bounds reach FeedGallery.testVersionCompatibility as null. A non-integer
     * bound throws JSONException, which reports failure to the callback, leaves
     * mRequiresNewerClient unchanged and lets parsing carry on.
     */
    private void checkAppCompatibility(JSONObject responseObject) {
        try {
            Integer minVersion = responseObject.has("minimum_android_client") && !responseObject.isNull("minimum_android_client") ? responseObject.getInt("minimum_android_client") : null;
            Integer maxVersion = responseObject.has("maximum_android_client") && !responseObject.isNull("maximum_android_client") ? responseObject.getInt("maximum_android_client") : null;
            boolean isCompatible = FeedGallery.testVersionCompatibility(minVersion, maxVersion);
            mRequiresNewerClient = !isCompatible;
        } catch (JSONException ex) {
            if (downloadCallback != null) {
                downloadCallback.onDownloadFailure(new Exception("App compatibility"));
            }
        }
    }

    @Override
    public void galleryFetchDidFinish(Integer requestCode) {

    }

    @Override
    public void galleryFetchFailed(Integer requestCode) {
        if (downloadCallback != null) {
            downloadCallback.onDownloadFailure(new Exception("Gallery fetch failed"));
        }
        showErrorCard();
    }

    /**
     * Replaces all content with a single non-markdown card, so downloadExternalContent will not
     * fetch again afterwards, and then asks the gallery to redraw.
     */
    private void showErrorCard() {
        Log.v("pm", "gallery fetch failed");
        prayers = new ArrayList<>();
        GalleryInlinePrayer prayer = new GalleryInlinePrayer("Error downloading content", "Error", false);
        prayers.add(prayer);
        refreshContainer();
    }

    /**
     * Does nothing until setActivity has been called. setPackage limits delivery of the broadcast
     * to receivers inside this app.
     */
    void refreshContainer() {
        if (mActivity != null) {
            Intent refreshIntent = new Intent("net.dravodex.prayermate.refreshPrayerGalleryContent");
            refreshIntent.setPackage(mActivity.getBaseContext().getPackageName());
            mActivity.sendBroadcast(refreshIntent);
        }
    }

    @Override
    public Bundle getAnalyticsArgs() {
        final Bundle analyticsArgs = super.getAnalyticsArgs();
        return GalleryFeed.getAnalyticsArgsForURL(url, analyticsArgs);
    }

    public boolean requiresNewerClientVersion() {
        return mRequiresNewerClient;
    }
}
