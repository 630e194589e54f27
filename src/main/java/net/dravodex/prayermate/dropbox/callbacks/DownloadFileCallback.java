/*
 * Receives the downloaded local File, or the exception that stopped the download.
 */
package net.dravodex.prayermate.dropbox.callbacks;

import java.io.File;

public interface DownloadFileCallback {
    void onDownloadComplete(File result);
    void onError(Exception e);
}
