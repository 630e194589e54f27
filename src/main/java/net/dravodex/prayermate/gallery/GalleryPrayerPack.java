/*
 * Groups gallery prayers into one downloadable pack. Construction links each prayer back to the
 * pack and gives the pack a random UUID slug. The slug also serves as the stack group shared by
 * the pack's cards when MultiPrayerDownloader stores them. Tapping the pack opens
 * MulticardGalleryActivity with the gallery state it needs packed into intent extras.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GalleryPrayerPack extends GalleryItem {

    List<GalleryPrayer> prayers;
    boolean isMarkdown;
    String slug;
    String defaultListName;
    boolean defaultListIsPinned;
    int defaultListWeight;

    private static List<GalleryPrayer> listFromPrayer(GalleryPrayer prayer) {
        List<GalleryPrayer> mPrayers = new ArrayList<GalleryPrayer>();
        mPrayers.add(prayer);
        return mPrayers;
    }

    /**
     * Wraps one prayer as a pack of its own, copying its label, markdown flag and icon so the pack
     * shows the same image.
     */
    public GalleryPrayerPack(GalleryPrayer prayer) {
        this(prayer.getLabel(), listFromPrayer(prayer), prayer.isMarkdown);
        this.iconUri = prayer.iconUri;
        this.iconName = prayer.iconName;
    }

    public GalleryPrayerPack(String title, List<GalleryPrayer> prayers, boolean isMarkdown) {
        super(title,nextAvailableId++);
        // Back-references are set before the list is copied, and the copy means later changes to
        // the caller's list do not alter the pack, though the prayer objects themselves are
        // shared.
        for(GalleryPrayer prayer : prayers) {
            prayer.setPrayerPack(this);
        }
        this.prayers = new ArrayList<GalleryPrayer>(prayers);
        this.isMarkdown = isMarkdown;

        analyticsEvent = "Gallery_preview_prayer_pack";

        // Every instance gets a fresh slug, so two packs built from the same data still get
        // different slugs and stack groups.
        slug = UUID.randomUUID().toString();
    }

    @Override
    public List<? extends GalleryItem> getSubItems() {
        return prayers;
    }
    @Override
    public boolean hasSubItems() { return true; }

    @Override
    public void performAction(Activity activity, GalleryActivity galleryActivity, int position) {
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("title", this.getLabel());
        mBundle.putInt("item_index", position);

        mBundle.putString("gallery_content", galleryActivity.getFetchedGalleryContent());

        if(galleryActivity.getCurrentRequestCode() != null) {
            mBundle.putInt("current_request_code", galleryActivity.getCurrentRequestCode());
        }

        if(this.pdfAttachmentUrl != null)
            mBundle.putString("pdf_url", this.pdfAttachmentUrl);

        if(galleryActivity.getDefaultCategory() != null) {
            mBundle.putLong("cid",galleryActivity.getDefaultCategory().getId());
        }

        if(galleryActivity.getSelectedSubject() != null) {
            mBundle.putLong("sid",galleryActivity.getSelectedSubject().getId());
        }

        if(galleryActivity.getAnalyticsEvent() != null) {
            mBundle.putString("analytics_event", galleryActivity.getAnalyticsEvent());
        }

        intent.setClass(activity, MulticardGalleryActivity.class);
        intent.putExtras(mBundle);
        // The result comes back under the gallery's own request code, or under the fixed code 39
        // when the gallery has none.
        if(galleryActivity.getCurrentRequestCode() != null)
            activity.startActivityForResult(intent, galleryActivity.getCurrentRequestCode());
        else
            activity.startActivityForResult(intent, 39);
    }

    public String getStackGroup() {
        return slug;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return this.getLabel();
    }

    public String getDefaultListName() { return defaultListName; }
    public String getExternalSourceUrl() {
        if(this.externalSourceUri == null)
            return null;
        return  this.externalSourceUri.toString();
    }


    @Override
    public Uri getImageUri(Context context) {
        if(this.iconUri != null) {
            return this.iconUri;
        }

        if(this.iconName != null) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/drawable/" + this.iconName);
        }
        Log.d("pm","doing this though");
        return null;
    }
}
