/*
 * Base type for every gallery entry. It adds gallery fields to Item2 (titles, PDF link, analytics
 * event, encryption key, purchase name) along with default behaviour that subclasses override: no
 * action, no menu, no sub-items and not downloadable. Constructors without an explicit id draw one
 * from a static counter shared by all subclasses. getAnalyticsArgs packs a trimmed label and the
 * icon type into a Bundle, and decryptString decrypts with this item's key when one is set.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.auth.EncryptionManager;

/**
 * This default class for the multicard feed controller.
 */
public class GalleryItem extends Item2 {

    /********************************************************************************
     * Member variables
     ********************************************************************************/

    public String title;
    public String pageTitle;

    public String pdfAttachmentUrl;
    public String analyticsEvent;
    public String encryptionKey;
    public String purchaseName;

    public Uri externalSourceUri;

    /**
     * If a column that provides introductory text for a collection is
     * defined, this variable will hold the string.
     */
    CharSequence introductoryText;

    public int itemIndex;

    /********************************************************************************
     * Constructors
     ********************************************************************************/

    protected static int nextAvailableId;

    /** Preferred constructor */
    public GalleryItem(String pLabel, int pId, EditItemType pEditItemType) {
        super(pLabel, pId, pEditItemType);
    }

    /** convenience initializer */
    public GalleryItem(String pLabel, int pId) {
        super(pLabel, pId, Item2.EditItemType.GridItem);
    }

    /** old convenience initializer */
    public GalleryItem(String pLabel) {
        // Post-increment: the first item created this way gets 0, the next 1, and so on, across
        // every subclass that uses the counter.
        super(pLabel, nextAvailableId++ , EditItemType.GridItem);
    }

    /********************************************************************************
     * Workarounds
     ********************************************************************************/

    /**
     * The title of this item, falling back to the label when no
     * title is set.
     */
     public String getTitle() {
        if (title == null) {
            // A null title falls back to the label, which may itself be null.
            return getLabel();
        }
        return title;
    }

    public String getLabel() {
        if (label == null) {
            return null;
        }
        // Converts the inherited label to a plain String, keeping null as null.
        return label.toString();
    }

    public String getIntroductoryText() {
        if (introductoryText == null) {
            return null;
        }
        return introductoryText.toString();
    }

    /********************************************************************************
     * Helper methods
     ********************************************************************************/

    public Integer getMenuResourceId(MulticardGalleryActivity pActivity) {
        // Null means the item adds no options menu; GalleryDownloadAll overrides this.
        return null;
    }

    public void onOptionsItemIdSelected(MulticardGalleryActivity act, int pItemId) {
        return;
    }

    public boolean isDownloadable() {
        return false;
    }

    public String getAnalyticsLabel() {
        return getLabel();
    }

    public Bundle getAnalyticsArgs() {
        Bundle bundle = new Bundle();
        // Subclasses change the reported label by overriding getAnalyticsLabel, as
        // GalleryExternalPrayer does with its URL.
        String s = getAnalyticsLabel();
        if (s != null) {
            // Keep only the last 36 characters
            if (s.length() > 36) {
                // Example: a 50-character label keeps its characters at indexes 14 to 49, the last
                // 36.
                s = s.substring( s.length() - 36);
            }
            bundle.putString("label", s);
        }
        if (iconType != null) {
            // Any icon type other than these three leaves icon_type out of the bundle.
            switch (iconType) {
                case Drawable:
                    bundle.putString("icon_type", "Drawable");
                    break;
                case URI:
                    bundle.putString("icon_type", "URI");
                    break;
                case RemoteUri:
                    bundle.putString("icon_type", "RemoteUri");
                    break;
            }
        }
        return bundle;
    }

    public String decryptString(String pEncoded) {
        // An empty string is returned as is and never decrypted; pEncoded must be non-null.
        if (encryptionKey != null && pEncoded.length() != 0) {
            return EncryptionManager.encryptionHelperForDek(encryptionKey).decryptData(pEncoded);
        }
        return pEncoded;
    }

    public void performAction(Activity pActivity, GalleryActivity pGalleryActivity, int pPosition) {
    }

    /**
     * Returns iconUri whether it is set or null; ctxt is not used here.
     */
    public Uri getImageUri(Context ctxt) {
        if (iconUri != null) {
            return iconUri;
        }
        return null;
    }

    public void downloadExternalContent() {
    }

    public boolean hasSubItems() {
        return false;
    }

    public List<? extends GalleryItem> getSubItems() {
        return null;
    }


}
