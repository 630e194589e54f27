/*
 * Reads one Dropbox file for import, picking the import type from its extension. getInputStream
 * opens a download of the constructor's path and keeps the downloader so close can release it.
 */
package net.dravodex.prayermate.dropbox;

import android.util.Log;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.InputStream;

public class DropboxImportSource extends ImportSource {
// Public
    public DropboxImportSource(DbxClientV2 dbxClientV2, String dropboxPath)
    {
        this.mDbxClient = dbxClientV2;
        this.mDropboxPath = dropboxPath;
    }

    public InputStream getInputStream()
    {
        try {
            // A failed download is only logged and yields null, leaving no open downloader.
            this.mDownloader = this.mDbxClient.files().download(mDropboxPath);
            return mDownloader.getInputStream();
        }
        catch (DbxException ex) {
            Log.v("pm","Import Exception: "+ex.toString());
            this.mDownloader = null;
            return null;
        }
    }

    public EnumImportType getImportType()
    {
        // Lower-casing first makes the check case-insensitive, so Notes.PDF maps to PDFImport. Any
        // other extension, or none, gives UnknownImport.
        String path = mDropboxPath.toLowerCase();
        if (path.endsWith(".json")) {
            return EnumImportType.JSONImport;
        }
        else if (path.endsWith(".txt")) {
            return EnumImportType.PlainTextImport;
        }
        else if (path.endsWith(".pdf")) {
            return EnumImportType.PDFImport;
        }
        else {
            return EnumImportType.UnknownImport;
        }
    }

    public String getFileName() {
        return mDropboxPath;
    }

    public void close()
    {
        // Calling close before getInputStream, or after a failed download, does nothing.
        if (null != mDownloader) {
            mDownloader.close();
        }
    }

// Variables
    DbxDownloader<FileMetadata> mDownloader;
    DbxClientV2 mDbxClient;
    private String mDropboxPath;
}
