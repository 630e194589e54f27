/*
 * Starts an import as soon as it is created. With the "dropbox" extra it opens DropboxFileActivity
 * if the user is logged in, or runs the Dropbox link first. Otherwise it opens a system chooser
 * for any openable file. onActivityResult sends each result to ImportHandler: a Dropbox file or
 * folder path, a PDF import result, a chosen URI routed by import type, or a folder import with a
 * chosen default category. ImportHandler reports back through the DropboxImporterDelegate
 * callbacks. These show messages, notify the Flutter side through
 * PMFlutterActivity.flutterCallbackHandler, and mostly finish the activity.
 */
package net.dravodex.prayermate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PMFlutterActivity;
import net.dravodex.prayermate.dropbox.DropboxImportUtils;
import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.ImportSource;
import net.dravodex.prayermate.dropbox.UriImportSource;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;
import net.dravodex.prayermate.onboarding.CoachMarksManager;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

@AndroidEntryPoint
public class ImportActivity extends Hilt_ImportActivity implements DropboxImporterDelegate {

    /**
     * Request code for the Dropbox auth screen; on RESULT_OK, onActivityResult goes on to the
     * Dropbox file browser.
     */
    private static final int REQUEST_LINK_TO_DBX_IMPORT = 7;
    public final static int IMPORTED_CONTENT = 223;

    @Inject
    DropboxManager dropboxManager;

    @Inject
    ImportDropboxContentUseCase importDropboxContentUseCase;

    @Inject
    ListDropboxFolderUseCase listDropboxFolderUseCase;

    /**
     * Created in onCreate with this activity as context, host and delegate, and used by every
     * onActivityResult branch.
     */
    ImportHandler importHandler;
    ProgressDialog mProgressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter_import);
        Log.d("pm", "Begun import activity");
        // The injected use cases and manager are already set here because Hilt injects them during
        // super.onCreate.
        importHandler = new ImportHandler(this, this, importDropboxContentUseCase, listDropboxFolderUseCase,
                dropboxManager, this);

        Intent myIntent = getIntent();

        boolean import_from_dropbox = myIntent.getBooleanExtra("dropbox", false);
        if (import_from_dropbox) {
            if (dropboxManager != null) {
                Log.v("pm", "Import from Dropbox");
                if (dropboxManager.userIsLoggedIn()) {
                    Log.d("pm", "We are logged in");
                    importFromDropbox();
                } else {
                    onClickLinkToDropbox(null, REQUEST_LINK_TO_DBX_IMPORT);
                }
            }
        } else {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            getContentIntent.setType("*/*");
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent intent = new Intent(Intent.ACTION_CHOOSER);
            intent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
            intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.Advanced_setting_Select_import_file_explanation));
            startActivityForResult(intent, 34);
        }
    }

    /**
     * The browser's result returns under request code 15 with either a "path" extra for a file or
     * a "folder" extra.
     */
    public void importFromDropbox() {
        Intent intent = new Intent();
        intent.setClass(this, DropboxFileActivity.class);
        startActivityForResult(intent, 15);
    }

    /**
     * The same requestCode comes back to onActivityResult once the auth screen closes.
     */
    public void onClickLinkToDropbox(View v, int requestCode) {
        PrayerMateApplication app = (PrayerMateApplication) getApplication();
        dropboxManager.startAuthActivity(this, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LINK_TO_DBX_IMPORT:
                if (resultCode == Activity.RESULT_OK) {
                    Log.v("pm", "Successfully linked to Dropbox");
                    this.importFromDropbox();
                } else {
                    Log.v("pm", "Dropbox link failed");
                }
                break;
            case 15: // selecting dropbox location
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // "path" is checked first, so if both extras are present the single-file
                    // import wins. If neither is present nothing happens.
                    if (extras.containsKey("path")) {
                        String path = extras.getString("path");
                        Log.v("pm", "Need to import from file "+path);
                        importHandler.importFromDropboxFile(path);
                    } else if (extras.containsKey("folder")) {
                        String path = extras.getString("folder");
                        Log.v("pm", "Need to import from folder "+path);
                        importHandler.importFromDropboxFolder(path);
                    }
                }
                break;

            case 20: // come here after pdf import
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The whole extras bundle goes to ImportHandler unchanged.
                    Bundle data_obj = data.getExtras();
                    importHandler.handlePDFImportResult(data_obj);
                }
                break;
            case 34: // import content intent
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        Log.v("Import", "Attachment path is " + uri.toString());

                        // UriImportSource reports the import type for the URI. PDFs go through
                        // performPDFImport, and every other type through performImport with the
                        // URI string as its name.
                        final ImportSource s = new UriImportSource(this, uri);
                        switch (s.getImportType()) {
                            case PDFImport:
                                importHandler.performPDFImport(s, uri.toString());
                                break;
                            default:
                                importHandler.performImport(s, uri.toString(), false, null);
                                break;
                        }
                    }
                }
                break;
            case 48: // come here after a local import where user specifies new default category
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // Both keys are required. A "cid" with no matching category is ignored, so the
                    // folder in "pass_data" is not imported.
                    if (extras.containsKey("pass_data") && extras.containsKey("cid")) {
                        Category defaultCategory = Category.getCategory(extras.getLong("cid"));
                        if (defaultCategory != null) {
                            String path = extras.getString("pass_data");
                            importHandler.importFromDropboxFolder(path, defaultCategory);
                        }
                    }
                }
                break;
            default:
                Log.v("pm", "unknown requestCode");
        }
    }


    @Override
    public void importDidFinish() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
        // The Flutter side is told to refresh its data before the activity closes.
        PMFlutterActivity.flutterCallbackHandler.sendAMessage("refreshData", "0");
        finish();
    }

    @Override
    public void importSuccessful(Integer num_cats, Integer num_cards) {
        // The format is picked from the two counts, defaulting to single/single. For example,
        // num_cats = 1 and num_cards = 3 gives single categories with plural subjects, and
        // num_cats = 0 and num_cards = 1 takes the plural branch, giving plural categories with a
        // single subject. A null count throws when it is unboxed for comparison.
        int fmt = R.string.advanced_dropbox_import_report_single_cats_single_subjs;
        if (num_cats == 1) {
            if (num_cards != 1) {
                fmt = R.string.advanced_dropbox_import_report_single_cats_plural_subjs;
            }
        } else {
            if (num_cards == 1) {
                fmt = R.string.advanced_dropbox_import_report_plural_cats_single_subjs;
            } else {
                fmt = R.string.advanced_dropbox_import_report_plural_cats_plural_subjs;
            }
        }
        String details = getString(R.string.Data_imported_title) + " - " + getString(fmt, num_cats, num_cards);
        MainActivity.showHelpMessage(this, getString(R.string.Dropbox_import_all_Success_header), details);

        // A successful bulk import marks all coach-mark steps done and disables onboarding before
        // Flutter is notified.
        CoachMarksManager.markAllStepsAsDone(this);
        OnboardingUtils.disableAll(this.getBaseContext());
        PMFlutterActivity.flutterCallbackHandler.sendAMessage("importSuccess", "0");
        finish();
    }

    @Override
    public void importSuccessful(String title, String cardText) {
        Log.d("pm", "Trying to send import success");
        // The filename is turned into a subject name. A new subject is created in the top
        // category, saved, and then the text goes onto one of its cards through getAnyCard.
        String subjectName = DropboxImportUtils.guessTitleFromFilename(title);
        Subject new_subject = Subject.createSubject(this, true);
        new_subject.setName(subjectName);
        new_subject.setCategory(Category.getTopCategory());
        new_subject.update();
        Card card = new_subject.getAnyCard();
        card.setText(cardText);
        card.update();
        PMFlutterActivity.flutterCallbackHandler.sendAMessage("importSuccess", "0");
        finish();
    }

    @Override
    public void importFailed() {
        // Only notifies Flutter and closes; no error message is shown here.
        PMFlutterActivity.flutterCallbackHandler.sendAMessage("importFailed", "0");
        finish();
    }

    @Override
    public void importAttachmentSuccessful() {
        String details = getString(R.string.Subject_file_attached_body);
        MainActivity.showHelpMessage(this, getString(R.string.Dropbox_import_all_Success_header), details);
    }

    @Override
    public void showDialog(ProgressDialog dlg) {
        mProgressDlg = dlg;
        dlg.show();

    }
}
