/*
 * Gallery entry that opens GalleryDetailsActivity when tapped, passing its pageControllerName as
 * the "listAdapterClass" extra and its label as the title.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GalleryPage extends GalleryItem {

    public String pageControllerName;

    public GalleryPage(String title) {
        super(title,nextAvailableId++);
    }

    @Override
    public void performAction(Activity activity, GalleryActivity galleryActivity, int position) {

        Intent intent = new Intent();
        Bundle mBundle = new Bundle();

        mBundle.putString("listAdapterClass", pageControllerName);
        mBundle.putString("title", this.getLabel());

        // The category name is added only when the gallery currently has a category, so the
        // details screen must cope with it being absent.
        if(galleryActivity.getCurrentCategory() != null) {
            mBundle.putString("category_name", galleryActivity.getCurrentCategory().getName());
        }

        intent.setClass(activity, GalleryDetailsActivity.class);
        intent.putExtras(mBundle);
        activity.startActivity(intent);
    }
}
