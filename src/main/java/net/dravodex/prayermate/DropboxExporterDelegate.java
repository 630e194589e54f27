package net.dravodex.prayermate;

import android.app.ProgressDialog;

/**
 * Export callbacks. exportDidFinish always comes first, then exactly one of exportSuccessful, with
 * the Dropbox path written, or exportFailed.
 */
public interface DropboxExporterDelegate {
    void showDialog(ProgressDialog dlg);
    void exportDidFinish();
    void exportSuccessful(String exportReport);
    void exportFailed();
}
