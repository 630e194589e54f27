/*
 * Reports a finished upload with its use case and local path, or an exception.
 */
package net.dravodex.prayermate.dropbox.callbacks;

import net.dravodex.prayermate.dropbox.usecases.UploadFileUseCase;

public interface UploadFileCallback {
    void onUploadComplete(UploadFileUseCase uploadFileUseCase, String localPath);
    void onError(Exception e);
}
