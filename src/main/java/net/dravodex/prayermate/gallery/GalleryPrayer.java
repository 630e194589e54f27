/*
 * Abstract base for a single gallery prayer whose text subclasses supply through
 * getPrayerContents. A prayer may link back to the pack it belongs to, and that link decides which
 * options menu appears and whether menu actions act on the single prayer or the whole pack. The
 * MulticardGalleryActivity passed to the menu methods carries out the actual download or
 * selection.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.os.Bundle;

import net.dravodex.prayermate.R;

public abstract class GalleryPrayer extends GalleryItem {
    protected Activity mActivity;
    protected boolean isMarkdown;
    private GalleryPrayerPack mPrayerPack;
    public Integer ordering;

    public GalleryPrayer(String title, boolean isMarkdown) {
        super(title, nextAvailableId++);
        this.isMarkdown = isMarkdown;

        analyticsEvent = "Gallery_preview_prayer";
    }

    public GalleryPrayerPack getPrayerPack() {
        return mPrayerPack;
    }

    public void setPrayerPack(GalleryPrayerPack prayerPack) {
        this.mPrayerPack = prayerPack;
    }

    public abstract String getPrayerContents();

    public void setActivity(Activity activity) { mActivity = activity; }

    public boolean isMarkdown() {
        return isMarkdown;
    }


    @Override
    public Integer getMenuResourceId(MulticardGalleryActivity activity) {
        Bundle bundle = activity.getIntent().getExtras();

        Integer currentRequestCode = null;

        // The request code arrives as an intent extra, and code 38 takes precedence over pack
        // membership when the menu is chosen.
        if(bundle.containsKey("current_request_code")) {
            currentRequestCode = bundle.getInt("current_request_code");
        }

        if(currentRequestCode != null && currentRequestCode == 38)
            return R.menu.gallery_twwy_menu;

        if(mPrayerPack != null)
            return R.menu.gallery_download_all_menu;

        return R.menu.gallery_prayer_menu;
    }

    @Override
    public void onOptionsItemIdSelected(MulticardGalleryActivity activity, int menuItem) {
        if(menuItem == android.R.id.home) {
            activity.finish();
            return;
        }

        // Once the prayer belongs to a pack, every item except home downloads the whole pack, so
        // the download and select ids are acted on only for loose prayers.
        if(this.getPrayerPack() != null)
            activity.downloadPrayerPack(this.getPrayerPack());
        else if(menuItem == R.id.action_download) {
            activity.downloadPrayer(this);
        }
        else if(menuItem == R.id.action_select) {
            activity.selectPrayer(this);
        }
    }


}
