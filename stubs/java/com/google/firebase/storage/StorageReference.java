// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), written for this project;
// not the library's code.
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stored object's place in a bucket. Uploads and downloads copy files on this machine before
 * the task is handed back; its listeners run on the main looper.
 */
public class StorageReference {

    private final FirebaseStorage mStorage;
    /** Slash-separated, without a leading or trailing slash; "" for the root. */
    private final String mPath;

    StorageReference(FirebaseStorage storage, String path) {
        mStorage = storage;
        mPath = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder path = new StringBuilder(mPath);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty())
                continue;
            if (path.length() > 0)
                path.append('/');
            path.append(segment);
        }
        return new StorageReference(mStorage, path.toString());
    }

    /**
     * With a leading slash, e.g. "/users/abc/photo.jpg".
     */
    @NonNull
    public String getPath() {
        return "/" + mPath;
    }

    @NonNull
    public String getName() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    /**
     * The stream is read to its end and closed.
     */
    @NonNull
    public UploadTask putStream(@NonNull InputStream stream) {
        try {
            File target = getFile();
            target.getParentFile().mkdirs();
            try (InputStream in = stream; OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            return new UploadTask(new UploadTask.TaskSnapshot(), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    /**
     * Fails with FileNotFoundException when nothing is stored here.
     */
    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        try {
            File source = getFile();
            if (!source.isFile())
                throw new FileNotFoundException("Object does not exist at location " + this);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destinationFile)) {
                copy(in, out);
            }
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
        } catch (IOException e) {
            return new FileDownloadTask(null, e);
        }
    }

    private File getFile() {
        return new File(mStorage.getFolder(), mPath);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /**
     * gs://bucket/path.
     */
    @Override
    public String toString() {
        return "gs://" + mStorage.getBucket() + "/" + mPath;
    }
}
