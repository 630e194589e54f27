/*
 * Image-only gallery entry with no label, showing the remote image at the given URL.
 */
package net.dravodex.prayermate.gallery;

import android.net.Uri;

public class GalleryItemImage extends GalleryItem {
    public GalleryItemImage(String pUrl) {
        super(null, nextAvailableId++, EditItemType.ItemWithImageOnly);
        iconUri = Uri.parse(pUrl);
        iconType = IconType.RemoteUri;
    }
}
