/*
 * Starts an export as soon as it is created. With the "dropbox" extra it opens the category picker
 * if the user is logged in, or runs the Dropbox link flow first. Without the extra it picks
 * categories for a share intent. Results from those screens return through onActivityResult and go
 * to ExportHandler. The DropboxExporterDelegate callbacks dismiss the kept progress dialog, show a
 * report or error message, and finish the activity.
 */
package net.dravodex.prayermate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.dropbox.DropboxManager;

@AndroidEntryPoint
public class ExportActivity extends Hilt_ExportActivity implements DropboxExporterDelegate {
    /**
     * Request code for the Dropbox link screen; it must differ from DROPBOX_SELECTCATS and EXPORT_SELECTCATS, which
     * onActivityResult uses for the category pickers.
     */
    private static final int REQUEST_LINK_TO_DBX_EXPORT = 6;

    /**
     * Built in onCreate with this activity as context, host and delegate. onActivityResult relies
     * on it existing before any result arrives.
     */
    ExportHandler exportHandler;

    /**
     * Set only through showDialog; exportDidFinish dismisses it if it is still showing.
     */
    ProgressDialog mProgressDlg;

    @Inject
    DropboxManager dropboxManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        
        // Built after super.onCreate, which performs the Hilt field injection, so dropboxManager
        // is already set when it is handed over here.
        exportHandler = new ExportHandler(this, this, dropboxManager, this);
        Intent myIntent = getIntent();

        // The extra defaults to false, so an intent without it takes the share-intent path.
        boolean export_to_dropbox = myIntent.getBooleanExtra("dropbox", false);
        if (export_to_dropbox) {
            PrayerMateApplication app = (PrayerMateApplication) getApplication();
            if (dropboxManager != null) {
                Log.v("pm", "Export to Dropbox");
                if (dropboxManager.userIsLoggedIn()) {
                    exportHandler.selectCategoriesToExportToDropbox();
                } else {
                    // When not logged in, the auth screen is started with
                    // REQUEST_LINK_TO_DBX_EXPORT, and its return in onActivityResult opens the
                    // category picker.
                    exportHandler.onClickLinkToDropbox(null, REQUEST_LINK_TO_DBX_EXPORT);
                }
            }
        } else {
            exportHandler.selectCategoriesToExportToIntent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("pm", "AdvancedActivity request " + requestCode + " result:" + resultCode);
        switch (requestCode) {
            // DROPBOX_SELECTCATS and EXPORT_SELECTCATS are the codes ExportHandler uses for its category picker; "cids" holds the
            // chosen category ids.
            case Constants.DROPBOX_SELECTCATS:  // come here after selecting cats to export
                // A cancelled picker, or one that returns no data, ends the activity instead of
                // leaving an empty screen.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    long[] selectedCats = extras.getLongArray("cids");
                    exportHandler.exportToDropbox(selectedCats);
                } else {
                    finish();
                }
                break;
            case Constants.EXPORT_SELECTCATS:  // come here after selecting cats to export to app
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    long[] selectedCats = extras.getLongArray("cids");
                    exportHandler.exportToIntent(selectedCats);
                } else {
                    finish();
                }
                break;
            // The category picker opens whatever resultCode the link screen returned.
            case REQUEST_LINK_TO_DBX_EXPORT:
                exportHandler.selectCategoriesToExportToDropbox();
                break;
            default:
                Log.v("pm", "unknown requestCode");
        }
    }

    @Override
    public void showDialog(ProgressDialog dlg) {
        mProgressDlg = dlg;
        dlg.show();
    }

    @Override
    public void exportDidFinish() {
        Log.d("pm", "exportDidFinish");
        // mProgressDlg is null if showDialog was never called; the isShowing check also skips a
        // dialog that is already closed. Either way finish still runs.
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
        finish();
    }

    @Override
    public void exportSuccessful(String exportReport) {
        Log.d("pm", "exportSuccesful");
        String details = getString(R.string.advanced_dropbox_export_report, exportReport);
        MainActivity.showHelpMessage(this, getString(R.string.advanced_dropbox_export_complete), details);
        finish();
    }

    @Override
    public void exportFailed() {
        MainActivity.showHelpMessage(this, getString(R.string.advanced_dropbox_error), getString(R.string.Dropbox_export_failed_message));
        finish();
    }

}
