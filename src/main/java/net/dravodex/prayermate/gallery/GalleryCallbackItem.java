package net.dravodex.prayermate.gallery;

import android.app.Activity;

/**
 * This collection item allows the programmer to set a callback function.  Useful for example as you might wish to know when the user has tapped the item -
 * but you don't have control over what the UI does afterwards.  You can create
 * it like so:
 *
 *     GalleryCallbackItem item = new GalleryCallbackItem( new GalleryCallbackItem.OnItemClickedListener() {
 *            public void onClick() { ... }
 *     }, label);
 */
public class GalleryCallbackItem extends GalleryItem {

    /**
     * The callback receives no item, activity or position.
     */
    public interface OnItemClickedListener {
        void onClick();
    }

    /***************************************************************************
     Member variables
     **************************************************************************/

    public GalleryCallbackItem.OnItemClickedListener listener;

    /**************************************************************************
     Constructors
     **************************************************************************/

    public GalleryCallbackItem(GalleryCallbackItem.OnItemClickedListener pListener, String pLabel)
    {
        // Each instance takes a fresh id from the shared nextAvailableId counter.
        super(pLabel, nextAvailableId++);
        listener = pListener;
    }

    /**************************************************************************
     Core methods
     **************************************************************************/

    public void performAction(Activity pActivity,
                              GalleryActivity pGalleryActivity,
                              int pPosition) {
        // If no listener is set, a tap does nothing. The activity and position are ignored.
        if (listener != null) {
            listener.onClick();
        }
    }

}
