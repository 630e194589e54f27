/*
 * Reports the outcome of a prayer pack download: success, or failure with its exception.
 */
package net.dravodex.prayermate.gallery;

public interface PrayerPackDownloadCallback {
    void onDownloadSuccess();
    void onDownloadFailure(Exception exception);
}
