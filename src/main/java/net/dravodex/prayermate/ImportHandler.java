/*
 * Starts imports from Dropbox and from attachment results, turning each request into an
 * ImportSource and running it. Folder imports first open a category picker, with the folder path
 * carried in the picker's extras. File imports branch on the source's import type: JSON asks
 * whether to include attachments, plain text imports directly, and PDF opens the attacher screen.
 * That screen's result goes to handlePDFImportResult, which rebuilds the source from its class
 * name and imports into the returned card id. Every import passes through performImport, which
 * gives a progress dialog and the import itself to the same delegate.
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
import android.util.Log;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.attachments.AttacherActivity;
import net.dravodex.prayermate.dropbox.DropboxImportAllSource;
import net.dravodex.prayermate.dropbox.DropboxImportSource;
import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.ImportSource;
import net.dravodex.prayermate.dropbox.UriImportSource;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

public class ImportHandler {

    /**
     * All collaborators come from the caller: context builds dialogs, strings and intents, while
     * activity launches the picker and attacher screens, so their results arrive at that
     * activity's onActivityResult.
     */
    public ImportHandler(Context context, Activity activity, ImportDropboxContentUseCase importDropboxContent, ListDropboxFolderUseCase listDropboxFolder, DropboxManager dropboxManager, DropboxImporterDelegate dropboxImporterDelegate) {
        this.context = context;
        this.activity = activity;
        this.importDropboxContent = importDropboxContent;
        this.listDropboxFolder = listDropboxFolder;
        this.dropboxManager = dropboxManager;
        this.dropboxImporterDelegate = dropboxImporterDelegate;
    }

    Context context;
    Activity activity;
    ImportDropboxContentUseCase importDropboxContent;
    ListDropboxFolderUseCase listDropboxFolder;
    DropboxManager dropboxManager;
    DropboxImporterDelegate dropboxImporterDelegate;
    ProgressDialog mProgressDialog;

    /**
     * Only opens the category picker; no import starts here, and the overload taking a Category
     * performs the folder import.
     */
    public void importFromDropboxFolder(final String folderPath)
    {
        selectCategoriesToImportAll(folderPath);
    }

    public void importFromDropboxFolder(final String folderPath, final Category importCategory)
    {
        PrayerMateApplication pmapp = (PrayerMateApplication) activity.getApplication();
        // The whole folder becomes one DropboxImportAllSource bound to the chosen category,
        // imported without attachments and with no target card.
        ImportSource historicalSource = new DropboxImportAllSource(context, dropboxManager.getDropboxClient(), folderPath, importCategory);
        performImport(historicalSource, folderPath, false, null);
    }

    public void importFromDropboxFile(final String jsonPath)
    {
        PrayerMateApplication pmapp = (PrayerMateApplication) activity.getApplication();
        final ImportSource importSource = new DropboxImportSource(dropboxManager.getDropboxClient(), jsonPath);

        // Any import type other than the three handled here falls to the default branch and only
        // shows the unsupported-file help message.
        switch (importSource.getImportType()) {
            case JSONImport:
                AlertDialog.Builder alert = new AlertDialog.Builder( this.context );
                alert.setTitle( this.context.getString(R.string.advanced_dropbox_import_attachment_query) );
                alert.setItems(R.array.import_attachment_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choice 0 imports with attachments and choice 1 without; any other index,
                        // or closing the dialog, imports nothing.
                        if (which == 0 || which == 1) {
                            performImport(importSource, jsonPath, which == 0, null);
                        }
                    }
                });
                alert.setInverseBackgroundForced(true);
                AlertDialog optionsDialog = alert.create();
                optionsDialog.show();
                break;
            case PlainTextImport:
                performImport(importSource, jsonPath, false, null);
                break;
            case PDFImport:
                performPDFImport(importSource, jsonPath);
                break;
            default:
                MainActivity.showHelpMessage(context, this.context.getString(R.string.advanced_import_unsupported_file_title), this.context.getString(R.string.Advanced_setting_Import_file_type_incorrect));
                break;
        }
    }

    /**
     * targetCardId is null except when a card id comes back from the attacher. The progress
     * dialog goes to the delegate to show rather than being shown here.
     */
    public void performImport(ImportSource importSource, String jsonPath, boolean includeAttachments, Long targetCardId) {
        // The dialog is only configured here. The same delegate that shows it is handed to
        // prepareAndExecuteImport, so one object sees both the dialog and the running import.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(context.getString(R.string.Dropbox_import_HUD_Importing));
        dialog.setMessage(context.getString(R.string.advanced_dropbox_please_wait));
        dropboxImporterDelegate.showDialog(dialog);
        importSource.prepareAndExecuteImport(importDropboxContent, listDropboxFolder, jsonPath, includeAttachments, targetCardId, dropboxImporterDelegate);
    }

    public void performPDFImport(ImportSource source, String sourcePath)
    {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("sourcePath", sourcePath);
        // Only the source's class name goes into the extras. handlePDFImportResult rebuilds the
        // source from this name and the path, and it recognises only DropboxImportSource and
        // UriImportSource.
        extras.putString("importSource", source.getClass().getName());

        intent.setClass(context, AttacherActivity.class);
        intent.putExtras(extras);

        // The attacher result comes back under request code 20, and its extras must carry
        // sourcePath, importSource and cid for handlePDFImportResult.
        activity.startActivityForResult(intent, 20);
    }

    public void handlePDFImportResult(Bundle extras)
    {
        String sourcePath = extras.getString("sourcePath");
        Log.v("Import", "Import source path is " + sourcePath);

        String importSourceClassName = extras.getString("importSource");
        Log.v("Import", "Import source class is " + importSourceClassName);

        // getLong returns 0 when cid is absent, and that 0 is passed on as the target card id.
        long cid = extras.getLong("cid");
        Log.v("Import", "Import target card ID is " + cid);

        ImportSource importSource = null;
        // Names are compared ignoring case. A name that matches neither class leaves importSource
        // null, so nothing is imported and no message is shown.
        if (importSourceClassName.equalsIgnoreCase(DropboxImportSource.class.getName()))
        {
            importSource = new DropboxImportSource(dropboxManager.getDropboxClient(), sourcePath);
        }
        else if (importSourceClassName.equalsIgnoreCase(UriImportSource.class.getName()))
        {
            importSource = new UriImportSource(context, Uri.parse(sourcePath));
        }

        if (importSource != null)
        {
            // A PDF result always imports without the attachment option, into the card id the
            // attacher returned.
            performImport(importSource, sourcePath, false, cid);
        }
    }

    public void selectCategoriesToImportAll(final String folderPath)
    {
        Bundle extras = new Bundle();
        extras.putString("intro", context.getString(R.string.feed_gallery_select_cat_for_download));
        extras.putBoolean("allow_create", true);
        extras.putBoolean("disable_groups", false);
        // The folder path travels in pass_data so it is still available when the picker returns
        // under request code 48.
        extras.putSerializable("pass_data", folderPath);

        Intent intent = new Intent(context, CategorySelectorActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, 48);
    }

}
