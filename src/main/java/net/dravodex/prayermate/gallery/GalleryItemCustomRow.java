/*
 * Gallery row that runs a caller-supplied callback with the gallery activity when tapped. The
 * callback is assigned after construction through the public onClickListener field, and a row
 * without one does nothing.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;

/**
 * This collection item runs a custom function when selected.
 */
public class GalleryItemCustomRow extends GalleryItem {

    /**
     * Unlike GalleryCallbackItem's listener, this callback receives the gallery activity.
     */
    public interface OnItemClickedListener {
        void onClick(GalleryActivity pActivity);
    }

    /***************************************************************************
     Member variables
     **************************************************************************/

    public OnItemClickedListener onClickListener;

    /**************************************************************************
     Constructors
     **************************************************************************/

    public GalleryItemCustomRow(String pLabel)
    {
        // Takes the next id from the shared counter.
        super(pLabel, nextAvailableId++);
    }

    /**************************************************************************
     Core methods
     **************************************************************************/

    public void performAction(Activity pActivity,
                              GalleryActivity pGalleryActivity,
                              int pPosition) {
        if (onClickListener != null) {
            onClickListener.onClick(pGalleryActivity);
        }
    }

}
