/*
 * Callbacks an importer uses to show progress and to report counts, a single card, an attachment,
 * completion or failure.
 */
package net.dravodex.prayermate;

import android.app.ProgressDialog;

public interface DropboxImporterDelegate {
    void showDialog(ProgressDialog dlg);
    void importDidFinish();
    void importSuccessful(Integer categoryCount, Integer subjectCount);
    void importSuccessful(String category, String card_text);
    void importAttachmentSuccessful();
    void importFailed();
}
