/*
 * Drives export for a host activity. selectCategoriesToExport opens CategorySelectorActivity with
 * multi-select and hidden categories enabled. The host then passes the chosen ids to
 * exportToDropbox or exportToIntent. exportToIntent serialises the categories to JSON, writes them
 * to a cache file, and offers that file through a share chooser using a FileProvider URI.
 * exportToDropbox first asks an attachment question, then shows a progress dialog through the
 * delegate and starts a DropboxExporter, handing it the delegate.
 */
package net.dravodex.prayermate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

/**
 * Runs category selection and export for a host activity. Results return to the host's
 * onActivityResult under DROPBOX_SELECTCATS for Dropbox and EXPORT_SELECTCATS for a share intent.
 */
public class ExportHandler {
    /**
     * Used to start child screens and, in exportToIntent, is finished when it is an
     * ExportActivity. It can be the same object as context, as ExportActivity passes it.
     */
    Activity activity;

    Context context;

    DropboxManager dropboxManager;

    DropboxExporterDelegate dropboxExporterDelegate;

    /**
     * Holds the dialog built in exportToDropbox; the same object is handed to the delegate, which
     * shows and later dismisses it.
     */
    ProgressDialog mProgressDlg;

    public ExportHandler(Context context, Activity activity, DropboxManager dropboxManager, DropboxExporterDelegate dropboxExporterDelegate) {
        this.context = context;
        this.activity = activity;
        this.dropboxManager = dropboxManager;
        this.dropboxExporterDelegate = dropboxExporterDelegate;
    }

    public void selectCategoriesToExportToDropbox() {
        this.selectCategoriesToExport(Constants.DROPBOX_SELECTCATS);
    }

    public void selectCategoriesToExportToIntent() {
        this.selectCategoriesToExport(Constants.EXPORT_SELECTCATS);
   }
    /**
     * The request code picks which onActivityResult branch of the host handles the selection, so
     * the host must recognise the value passed here.
     */
    public void selectCategoriesToExport(int request) {
        Bundle cat_bundle = new Bundle();
        String intro = context.getString(R.string.advanced_dropbox_selectcatsforexport);
        cat_bundle.putString("intro", intro);
        // Several categories may be chosen, none may be created, and hidden categories are listed
        // so they can be exported too.
        cat_bundle.putBoolean("allow_multiple_select", true);
        cat_bundle.putBoolean("allow_create", false);
        cat_bundle.putBoolean("include_hidden", true);


        Intent intent = new Intent(context, CategorySelectorActivity.class);
        intent.putExtras(cat_bundle);
        activity.startActivityForResult(intent, request);
    }

    public void onClickLinkToDropbox(View v, int requestCode) {
        PrayerMateApplication app = (PrayerMateApplication) activity.getApplication();
        dropboxManager.startAuthActivity(activity, requestCode);
    }

    public void exportToIntent(long[] cids) {
        // This exporter gets a null manager and is used only for buildJSON, so no Dropbox access
        // takes place on this path.
        DropboxExporter exporter = new DropboxExporter(context,null, false);
        String json = exporter.buildJSON(null, cids).toString();

            try {
                // Exports go under cache/exports. mkdirs returns false when the folder already
                // exists, which is harmless. FileProvider.getUriForFile throws
                // IllegalArgumentException if this folder is not among the provider's configured
                // paths.
                File cacheDir = new File(context.getCacheDir(), "exports");
                cacheDir.mkdirs();
                // createTempFile inserts random characters between the slug and ".json", so
                // repeated exports do not overwrite one another.
                File tmpFile = File.createTempFile(DropboxExporter.getExportFilenameSlug(), ".json", cacheDir);
                tmpFile.deleteOnExit();
                // The authority is the package name plus ".fileprovider" and must equal the
                // authority declared for the FileProvider.
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tmpFile);
                FileOutputStream out = new FileOutputStream(tmpFile);
                // The finally block closes the stream even when write fails, and the IOException
                // then reaches the outer catch. getBytes uses the default charset, which is UTF-8
                // on Android.
                try {
                    out.write(json.getBytes());
                } finally {
                    out.close();
                }

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/json");
                // Grants the receiving app read access to the content URI; without it the app
                // could not open the file.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                activity.startActivity(Intent.createChooser(intent, context.getString(R.string.advanced_export_data_chooser_title)));

                // Only an ExportActivity host is finished, so other hosts stay on screen after the
                // chooser opens.
                if (activity instanceof ExportActivity) {
                    activity.finish();
                }
            } catch (IOException e) {
               MainActivity.showHelpMessage(this.context, this.context.getString(R.string.error), this.context.getString(R.string.Dropbox_export_failed_message));
            }
    }

    public void exportToDropbox(long[] selectedCats) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(context.getString(R.string.advanced_dropbox_export_attachment_query));
        builder.setItems(R.array.export_attachment_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the first two list items start an export, and any other choice does
                // nothing. The last argument is true only for item 0, e.g. which = 1 passes false.
                if (which == 0 || which == 1) {
                    PrayerMateApplication app = (PrayerMateApplication) activity.getApplication();
                    DropboxExporter exporter = new DropboxExporter(context, dropboxManager);

                    mProgressDlg =  new ProgressDialog(context);
                    mProgressDlg.setTitle(context.getString(R.string.Dropbox_export_HUD_exporting));
                    mProgressDlg.setMessage(context.getString(R.string.Migration_Please_wait));
                    // The dialog is shown through the delegate so the host keeps a reference and
                    // can dismiss it when the export ends.
                    dropboxExporterDelegate.showDialog(mProgressDlg);
                    exporter.exportToDropbox(dropboxExporterDelegate, selectedCats, which == 0);

                }
            }
        });
        builder.setInverseBackgroundForced(true);
        AlertDialog export_attachments_callout = builder.create();
        builder.show();
    }

}
