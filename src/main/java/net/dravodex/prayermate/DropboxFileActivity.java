/*
 * Lists one Dropbox folder at a time through the injected use case and turns its entries into list
 * rows. listFolder shows a spinner and starts the listing. On success it stores the path and
 * entries, and refreshAdapter then rebuilds mItems, the list the adapter made in onCreate reads
 * from. mCurrentPath changes only when a listing succeeds, so after an error the previous folder
 * stays on screen and back still works from it. A tapped row either lists a subfolder or ends the
 * activity through returnSelection.
 */
package net.dravodex.prayermate;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.callbacks.ListDropboxFolderCallback;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;

/**
 * Browses the linked Dropbox, starting at its root, and returns the user's pick: "path" for one
 * importable file, or "folder" to import every text file of the folder being shown. Tapping a
 * folder opens it, and back goes up a level before leaving.
 */
@AndroidEntryPoint
public class DropboxFileActivity extends Hilt_DropboxFileActivity {
    static final String TAG = "Dropbox";

    @Inject
    DropboxManager dropboxManager;

    @Inject
    ListDropboxFolderUseCase listDropboxFolder;

    /**
     * The folder being shown; "" is the root.
     */
    String mCurrentPath = "";
    List<Metadata> mEntries = new ArrayList<>();
    /**
     * The adapter holds this same list object, so refreshAdapter clears and refills it in place
     * instead of replacing it.
     */
    List<Item2> mItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before the first listing, because refreshAdapter calls
        // notifyDataSetChanged on it.
        mAdapter = new RowsAdapter2(this, mItems);
        setListAdapter(mAdapter);

        listFolder("");
    }

    @Override
    protected void onDestroy() {
        // Disposed before super so no listing reaches a destroyed activity.
        listDropboxFolder.dispose();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mCurrentPath.length() > 0) {
            // Cuts at the last slash: "/Prayers/Family" gives "/Prayers", and "/Prayers" has its
            // slash at index 0, which gives "", the root.
            listFolder(mCurrentPath.substring(0, mCurrentPath.lastIndexOf('/')));
        } else {
            super.onBackPressed();
        }
    }

    void listFolder(final String path) {
        Log.v(TAG, "Listing Dropbox folder '" + path + "'");
        showSpinner(getString(R.string.downloading), getString(R.string.advanced_dropbox_please_wait));
        listDropboxFolder.executeDelegated(path, new ListDropboxFolderCallback() {
            @Override
            public void onListComplete(List<Metadata> result) {
                // The path is committed only here, together with its entries, so the title, back
                // and the folder import all refer to a folder that was actually listed.
                mCurrentPath = path;
                mEntries = result;
                refreshAdapter();
            }

            @Override
            public void onListDidFinish() {
                hideSpinner();
            }

            @Override
            public void onError(Exception e) {
                Log.v(TAG, "Listing failed: " + e);
                // Nothing is cleared, so the rows of the last successful listing remain usable.
                MainActivity.showHelpMessage(DropboxFileActivity.this, getString(R.string.advanced_dropbox_error), getString(R.string.advanced_dropbox_import_error));
            }
        });
    }

    @Override
    protected void refreshAdapter() {
        if (mCurrentPath.length() == 0) {
            setTitle(getString(R.string.advanced_data_source_dropbox));
        } else {
            // Shows the last path segment, e.g. "/Prayers/Family" gives "Family".
            setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf('/') + 1));
        }

        // The sort works on a copy, so mEntries keeps the order the listing returned.
        List<Metadata> entries = new ArrayList<>(mEntries);
        // Folders first, then files, each by name.
        Collections.sort(entries, new Comparator<Metadata>() {
            @Override
            public int compare(Metadata lhs, Metadata rhs) {
                boolean lhsFolder = lhs instanceof FolderMetadata;
                boolean rhsFolder = rhs instanceof FolderMetadata;
                if (lhsFolder != rhsFolder) {
                    return lhsFolder ? -1 : 1;
                }
                // The comparison ignores case, so "b.txt" comes after "A.txt".
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        mItems.clear();

        // The folder import takes only the text files, so it is offered when there are some.
        boolean hasTextFiles = false;
        for (Metadata entry : entries) {
            // The name is lower-cased first, so "Notes.TXT" also counts as a text file.
            if (!(entry instanceof FolderMetadata) && entry.getName().toLowerCase().endsWith(".txt")) {
                hasTextFiles = true;
            }
        }
        if (hasTextFiles) {
            // The list was just cleared, so this row takes position 0 and the entries follow in
            // sorted order.
            Item2 item = new Item2(getString(R.string.Dropbox_import_all_from_folder), mItems.size(), Item2.EditItemType.Item);
            item.iconName = "downloadbox";
            item.iconType = Item2.IconType.Drawable;
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    // mCurrentPath is read at tap time, which is the folder currently shown.
                    returnSelection("folder", mCurrentPath);
                }
            };
            mItems.add(item);
        }

        for (final Metadata entry : entries) {
            final boolean isFolder = entry instanceof FolderMetadata;
            // A trailing "/" marks folder rows.
            Item2 item = new Item2(isFolder ? entry.getName() + "/" : entry.getName(), mItems.size(), Item2.EditItemType.Item);
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    if (isFolder) {
                        // Once the listing succeeds, this display path becomes mCurrentPath, which
                        // the title and back navigation are derived from.
                        listFolder(entry.getPathDisplay());
                    } else {
                        returnSelection("path", entry.getPathDisplay());
                    }
                }
            };
            mItems.add(item);
        }

        mAdapter.notifyDataSetChanged();
    }

    void returnSelection(String key, String path) {
        Log.v(TAG, "Selected " + key + " " + path);
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // The result carries exactly one extra, keyed "path" or "folder", so the caller can tell a
        // single file from a folder import.
        extras.putString(key, path);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }
}
