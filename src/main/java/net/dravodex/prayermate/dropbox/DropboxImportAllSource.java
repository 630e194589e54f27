/*
 * Imports every .txt file in one Dropbox folder, each as a new subject whose card holds the file's
 * text. prepareAndExecuteImport lists the folder, stores the matching paths in mFilePaths and only
 * then hands this source to the import use case. The per-file methods share mCurrentFilePath:
 * setFileIndex selects it, getInputStream downloads it, handleImportedContent names the subject
 * after it, and close releases the download that getInputStream opened.
 */
package net.dravodex.prayermate.dropbox;

import android.content.Context;
import android.util.Log;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.DropboxImporterDelegate;
import net.dravodex.prayermate.dropbox.callbacks.ListDropboxFolderCallback;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

/*
    This class supports importing all subjects/prayer requests from all text files in a Dropbox folder
*/

public class DropboxImportAllSource extends ImportSource {

// Public
    public DropboxImportAllSource(Context context, DbxClientV2 dbxClientV2, String dropboxPath, Category targetCategory) {
        this.mContext = context;
        this.mDbxClient = dbxClientV2;
        this.mDropboxPath = dropboxPath;
        this.mTargetCategory = targetCategory;
    }

// Overrides
    public EnumImportType getImportType() {
        return EnumImportType.PlainTextImport;
    }

    public InputStream getInputStream() {
        try {
            Log.v("Dropbox","Getting input stream for "+mCurrentFilePath);
            // On failure the exception is only logged, mDownloader is cleared, and callers get a
            // null stream.
            this.mDownloader = this.mDbxClient.files().download(mCurrentFilePath);
            return mDownloader.getInputStream();
        }
        catch (DbxException ex) {
            Log.v("pm","Import Exception: "+ex.toString());
            this.mDownloader = null;
            return null;
        }
    }

    public void prepareAndExecuteImport(ImportDropboxContentUseCase importDropboxContentUseCase, ListDropboxFolderUseCase listDropboxFolderUseCase, String dropboxFolder, Boolean importAttachments, Long targetCardId, DropboxImporterDelegate delegate) {
        // First list the folder, then import every text file in it
        listDropboxFolderUseCase.executeDelegated(this.mDropboxPath, new ListDropboxFolderCallback() {
            @Override
            public void onListComplete(List<Metadata> result) {
                Log.v("Dropbox", "results is " + (result != null ? result.size() : " null"));

                // mFilePaths stays null until this callback runs, so getFileCount and setFileIndex
                // fail if they are called earlier.
                mFilePaths = new ArrayList<String>();

                for (Metadata metadata : result) {
                    // Matching uses the lower-cased path, so a file such as MyNotes.TXT is kept.
                    // The display path, with its original case, is what gets stored for
                    // downloading and naming.
                    if (metadata.getPathLower().endsWith(".txt")) {
                        Log.v("Dropbox", "Importing from file " + metadata.getPathLower());
                        mFilePaths.add(metadata.getPathDisplay());
                    }
                }

                // DropboxImportAllSource.this is needed because a plain this here would be the
                // anonymous callback.
                importDropboxContentUseCase.executeDelegated(DropboxImportAllSource.this,importAttachments,targetCardId,mDropboxPath,delegate);
            }

            @Override
            public void onError(Exception e) {
                // The listing failed, so no import runs: the delegate hears it as a finished, failed import.
                delegate.importDidFinish();
                delegate.importFailed();
            }

            @Override
            public void onListDidFinish() {

            }
        });
    }

    public int getFileCount() {
        // The base class reports one file; here it is the number of .txt paths found, which may be
        // zero.
        return mFilePaths.size();
    }

    public void setFileIndex(int i)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to getFileCount() minus one.
        mCurrentFilePath = mFilePaths.get(i);
    }

    public String getFileName() {
        return mCurrentFilePath;
    }

    public void close()
    {
        // Clearing the field after closing keeps a second close from closing the same download
        // twice.
        if (null != mDownloader) {
            mDownloader.close();
            mDownloader = null;
        }
    }

    public void handleImportedContent(String raw) {
        // With no target category the content is silently dropped.
        if (mTargetCategory != null) {
            String names = DropboxImportUtils.guessTitleFromFilename(mCurrentFilePath);

            Subject s = Subject.createSubject(mContext, true);
            s.setName(names);
            s.setCategory(mTargetCategory);
            s.update();

            // Relies on the newly created subject already having a card to hold the text.
            Card c = s.getAnyCard();
            c.setText(raw);
            c.update();
        }
    }

// Variables
    List<String> mFilePaths; // Dropbox paths
    DbxClientV2 mDbxClient;
    DbxDownloader<FileMetadata> mDownloader;
    protected Category mTargetCategory;
    String mCurrentFilePath; // Dropbox path
    private String mDropboxPath;
    Context mContext;

}
