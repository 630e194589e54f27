/*
 * A gallery entry for one feed category; tapping it opens a new GalleryActivity that lists that
 * category's subcategories and feeds.
 */
package net.dravodex.prayermate.feeds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryItem;

public class FeedCategory extends GalleryItem {
    public int categoryId;
    public Integer parentId;
    public ArrayList<FeedCategory> subcategories;

    public FeedCategory(String label) {
        // nextAvailableId is read in the super call, so it is a static counter; each new category
        // takes its current value and then advances it.
        super(label, nextAvailableId++);
    }

    @Override
    public void performAction(Activity activity, GalleryActivity ga, int position) {
        Intent newActivity = new Intent();
        Bundle b = new Bundle();
        // The new screen fetches the same gallery URL and receives this screen's feedContents and
        // this category's id, so it can filter that catalogue to this category.
        b.putString("url", FeedGallery.feedGalleryUrl(activity));
        b.putString("type", "FeedGallery");
        b.putString("gallerycontents", ga.feedContents);
        b.putInt("category_id", categoryId);
        b.putString("title", "Feed gallery");
        b.putString("category_name", getLabel());
        // The default category id is passed only when the current screen has one; otherwise the
        // cid extra is left out.
        if (ga.getDefaultCategory() != null) {
            b.putLong("cid", ga.getDefaultCategory().getId());
        }
        newActivity.setClass(activity, GalleryActivity.class);
        newActivity.putExtras(b);

        activity.startActivity(newActivity);
    }

}
