/*
 * Gallery entry labelled Purchase that starts a Play billing purchase of a named product when
 * tapped. Whatever the purchase result, the observer is then told that the gallery content needs
 * reloading.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;

import net.dravodex.prayermate.billing.PlayBillingManager;

/**
 * This collection item enables the user to initiate an in-app purchase request for the specified
 * IAP product.
 */
public class GalleryIap extends GalleryItem {

    /******************************************************************
     * Member variables
     ******************************************************************/

    private final Gallery.GalleryContentObserver mObserver;

    /**
     * Product name passed unchanged to purchaseProduct.
     */
    private final String mPurchaseName;

    private final PlayBillingManager mBillingManager;

    /**************************************************************************
     * Constructors
     **************************************************************************/
    public GalleryIap(
            String pPurchaseName,
            Gallery.GalleryContentObserver pObserver,
            PlayBillingManager billingManager)
    {
        super("Purchase");
        mObserver = pObserver;
        mPurchaseName = pPurchaseName;
        mBillingManager = billingManager;
    }

    /**************************************************************************
     * Core methods
     **************************************************************************/

    @Override
    public void performAction(Activity pActivity,
                              GalleryActivity pGalleryActivity,
                              int pPosition) {

        // The result is ignored and the observer reloads on every outcome, so content unlocked by
        // a purchase appears without a separate check.
        mBillingManager.purchaseProduct(pActivity, mPurchaseName, result -> mObserver.galleryContentRequiresReload());
    }

}
