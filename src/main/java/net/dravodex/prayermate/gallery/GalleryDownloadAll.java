/*
 * Gallery entry that downloads every prayer of a gallery into a category. If a default category is
 * already chosen, it calls downloadAllIntoCategory at once; otherwise it opens the category
 * selector for a result. It also supplies an options menu whose download action runs the same
 * path, and it can render its items' labels as a bulleted list.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import java.util.ArrayList;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

public class GalleryDownloadAll extends GalleryItem {

    public ArrayList<GalleryItem> items;

    public GalleryDownloadAll(String pLabel) {
        super(pLabel, nextAvailableId++);
        // Fixed text colour parsed from a hex string; parseColor throws on a malformed value.
        textColor = Color.parseColor("#198aff");
    }

    public void performAction(Activity pActivity, GalleryActivity pGalleryActivity, int pPosition) {
        // If already selected category, download category immediately

        if (pGalleryActivity.getDefaultCategory() != null) {
            pGalleryActivity.downloadAllIntoCategory(this, pGalleryActivity.getDefaultCategory().getId());
        }else{
            // Ask user to choose category
            Intent i = new Intent(pActivity, CategorySelectorActivity.class);
            Bundle b = new Bundle();
            b.putString("intro",pActivity.getString(R.string.feed_gallery_select_cat_for_download));
            // Passes this item's Id to the selector under download_all_position; the reply comes
            // back to pActivity with request code 23.
            b.putInt("download_all_position",Id);
            b.putBoolean("disable_groups",false);
            i.putExtras(b);
            pActivity.startActivityForResult(i,23);
        }
    }

    public Integer getMenuResourceId(MulticardGalleryActivity activity) {
        return R.menu.gallery_download_all_menu;
    }

    public void onOptionsItemIdSelected(MulticardGalleryActivity activity, int itemId) {
        if (itemId == R.id.action_download_all) {
            // The menu action goes through the activity rather than calling performAction
            // directly.
            activity.performGalleryItemAction(this);
        }
    }

    /* Bulleted list of the item labels, one per line. */
    String getPrayerList()
    {
        // items must be set before this is called; for example, labels A and B give "• A\n• B\n".
        String value = "";
        for (Integer i = 0;i<items.size();++i) {
            value += "• " + items.get(i).label + "\n";
        }
        return value;
    }
}
