/*
 * Gallery entry that shows its stored message in a help dialog when tapped, rather than opening
 * another screen, and tags itself with a popup analytics event.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;

import net.dravodex.prayermate.activities.MainActivity;

public class GalleryPopup extends GalleryItem {

    public String popupMessage;

    public GalleryPopup(String message, String title) {
        super(title, nextAvailableId++);
        popupMessage = message;

        analyticsEvent = "Show_gallery_popup";
    }

    @Override
    public void performAction(Activity activity, GalleryActivity galleryActivity, int position) {
        MainActivity.showHelpMessage(activity, "Message", this.popupMessage);
    }
}
