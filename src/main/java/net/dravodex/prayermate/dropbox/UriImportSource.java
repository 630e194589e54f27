/*
 * Supplies a content URI as an import source. It opens a stream through the content resolver,
 * picks the import type from the reported MIME type and looks up a display name.
 */
package net.dravodex.prayermate.dropbox;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class UriImportSource extends ImportSource {

    Uri sourceUri;
    Context context;

    public UriImportSource(Context context, Uri sourceUri) {
        this.sourceUri = sourceUri;
        this.context = context;
    }

    @Override
    public InputStream getInputStream() {
        try {
            // Each call opens a new stream that is not kept here, so close() has nothing to
            // release and the caller must close it. A missing file gives null.
            return context.getContentResolver().openInputStream(sourceUri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public EnumImportType getImportType()
    {
        String mimeType = context.getContentResolver().getType(sourceUri);
        // PDF and plain text are matched by prefix, so parameters after the type still match.
        // Anything else, including a null type, falls back to JSON and is logged to Crashlytics.
        if (mimeType != null) {
            Log.v("Import", "Mime Type is " + mimeType);
            if (mimeType.startsWith("application/pdf")) {
                return EnumImportType.PDFImport;
            } else if (mimeType.startsWith("text/plain")) {
                return EnumImportType.PlainTextImport;
            }
        }
        FirebaseCrashlytics.getInstance().log("Import Mime Type is " + mimeType);
        return EnumImportType.JSONImport;
    }

    @Override
    public void close() {

    }

    @Override
    public String getFileName()
    {
        // The last path segment is the fallback when the provider returns no cursor or no row.
        String result = sourceUri.getLastPathSegment();
        String[] projection = { OpenableColumns.DISPLAY_NAME };
        Cursor cursor = context.getContentResolver().query(sourceUri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
