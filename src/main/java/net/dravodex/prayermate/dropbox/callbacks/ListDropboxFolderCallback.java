/*
 * Receives listed Dropbox metadata, a separate finish signal and any exception raised.
 */
package net.dravodex.prayermate.dropbox.callbacks;

import com.dropbox.core.v2.files.Metadata;

import java.util.List;

public interface ListDropboxFolderCallback {
    void onListComplete(List<Metadata> result);

    void onListDidFinish();

    void onError(Exception e);
}
