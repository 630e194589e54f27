package net.dravodex.prayermate.remote;

import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

import net.dravodex.prayermate.auth.model.Dek;

import org.json.JSONException;

/**
 * Network access used by the use cases. The fetch methods return null (or false) when the request
 * fails; the key methods throw, so a failure reaches the observer's onError.
 */
public interface RemoteService {

    /**
     * Writes the body of url into outputStream and closes the stream. Returns true only for a
     * successful response whose body was written completely.
     */
    boolean downloadUrlContentToFile(String url, FileOutputStream outputStream);

    /**
     * The body of url as UTF-8 text, or null on a failed request.
     */
    String fetchContentFromUrl(String url);

    /**
     * Like fetchContentFromUrl, but a gzip-compressed body is decompressed first.
     */
    String fetchAndUnzipContentFromUrl(String url);

    /**
     * Loads the page at url and returns the app link named in its metadata, or null when the page
     * names none.
     */
    Uri fetchFeedMetadata(Uri url);

    /**
     * Asks the key service for a new personal data encryption key.
     */
    Dek generateDek(String authToken) throws IOException, JSONException;

    /**
     * Asks the key service to decrypt an encrypted data encryption key.
     */
    Dek decryptDek(String encryptedDek, String authToken) throws IOException, JSONException;

    /**
     * Asks the key service for a new data encryption key for a shared list.
     */
    Dek generateGroupDek(String authToken, String groupId) throws IOException, JSONException;
}
