/*
 * Gallery heading built with the Seperator edit type; tapping it does nothing, and its public
 * fields carry intro text, a default list name and a default image.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.net.Uri;

import net.dravodex.prayermate.Item2;

public class GallerySection extends GalleryItem {

    public String introductoryText;
    public String defaultList;
    public String defaultImageResource;
    public Uri defaultImageUri;

    public GallerySection(String title) {
        super(title, nextAvailableId++, Item2.EditItemType.Seperator);
    }

    @Override
    public void performAction(Activity activity, GalleryActivity galleryActivity, int position) {
    }
}
