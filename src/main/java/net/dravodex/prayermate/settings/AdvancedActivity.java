/*
 * Builds a settings screen as a list of Item2 rows and handles what each row starts. getItems
 * calls a fixed chain of add* helpers; each helper adds rows with their click, switch, slider or
 * context-menu callbacks and reads current values as it builds them. refreshAdapter throws away
 * all rows and rebuilds them so labels and switch states match the stored settings. Import and
 * export start with a dialog that offers Dropbox or a system picker, then pass the work to
 * ImportHandler and ExportHandler. Results come back through the delegate callbacks here and
 * through onActivityResult, which dispatches on integer request codes.
 */
package net.dravodex.prayermate.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import net.dravodex.prayermate.DropboxExporterDelegate;
import net.dravodex.prayermate.DropboxFileActivity;
import net.dravodex.prayermate.DropboxImporterDelegate;
import net.dravodex.prayermate.ExportHandler;
import net.dravodex.prayermate.ImportHandler;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PMSecurityHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.EditPasscodeActivity;
import net.dravodex.prayermate.activities.FeedbackActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.base.PMActivityHelper;
import net.dravodex.prayermate.auth.presentation.MyAccountActivity;
import net.dravodex.prayermate.auth.presentation.SignInActivity;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.dropbox.DropboxImportUtils;
import net.dravodex.prayermate.dropbox.DropboxManager;
import net.dravodex.prayermate.dropbox.ImportSource;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.dropbox.UriImportSource;
import net.dravodex.prayermate.dropbox.usecases.ImportDropboxContentUseCase;
import net.dravodex.prayermate.dropbox.usecases.ListDropboxFolderUseCase;
import net.dravodex.prayermate.feeds.PushNotificationManager;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.onboarding.CoachMarksManager;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.SubjectBase;
import net.dravodex.prayermate.settings.patron.PatronActivity;

/**
 * Implements both the exporter and importer delegates, so the handlers built in onCreate send
 * progress dialogs and results back to callbacks on this activity.
 */
public class AdvancedActivity extends Hilt_AdvancedActivity implements  DropboxExporterDelegate, DropboxImporterDelegate
{
    /**
     * Request codes given to onClickLinkToDropbox, so that onActivityResult can resume the right
     * flow (export or import) after Dropbox linking returns.
     */
    private static final int REQUEST_LINK_TO_DBX_EXPORT = 6;
    private static final int REQUEST_LINK_TO_DBX_IMPORT = 7;
    private static final int REQUEST_LINK_TO_DBX_ENABLE_SYNCING = 8;

    /**
     * Default preferences that the is* getters read; the setters write through their own instance
     * obtained from the base context.
     */
    SharedPreferences sharedPrefs;

    /**
     * Passcode state, including the candidate passcode kept between the entry screen and the
     * confirmation screen.
     */
    private PMSecurityHelper mSecurityHelper;

    /**
     * Injected; the Dropbox row handlers still check it for null before use.
     */
    @Inject DropboxManager dropboxManager;

    @Inject ImportDropboxContentUseCase importDropboxContent;
    @Inject ListDropboxFolderUseCase listDropboxFolder;
    @Inject
    PlayBillingManager playBillingManager;

    /**
     * Built at the end of onCreate. Row and dialog callbacks that use them run only after onCreate
     * has returned, so they are set by then.
     */
    ExportHandler exportHandler;
    ImportHandler importHandler;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the sync indicator icons and passes the menu to the sync status helper so it
        // can find and update them; returning true shows the menu.
        getMenuInflater().inflate(R.menu.sync_indicators, menu);
        getSyncStatusHelper().extractIndicatorsFromMenu(menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registering the list lets long presses, and showContextMenu calls from row tap handlers,
        // reach onCreateContextMenu and onContextItemSelected below.
        this.registerForContextMenu(this.getListView());

        mSecurityHelper = new PMSecurityHelper(getBaseContext());

        // The rows are filled once here and rebuilt in onResume, so settings changed on other
        // screens show up when the user comes back.
        mAdapter = new RowsAdapter2(this, getItems());
        this.setListAdapter(mAdapter);

        // A caller can set the boolean extra import_data to open the import choice straight away;
        // view is null because no row was tapped. The dialog buttons run after onCreate finishes,
        // so the handlers built below exist by the time they are needed.
        if (getIntent().getBooleanExtra("import_data", false))
            selectedImportFromDropbox(null);

        // Passing this activity for the delegate arguments sends progress, success and failure
        // back to the callback methods in this class.
        importHandler = new ImportHandler(this,this, importDropboxContent, listDropboxFolder, dropboxManager, this);
        exportHandler = new ExportHandler(this,this, dropboxManager, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshAdapter();
    }

    @Override
    protected void refreshAdapter()
    {
        // Rebuilds every row instead of updating rows in place, because each row stores its value,
        // label and listeners at build time. When a row callback calls this, it replaces the very
        // row object that fired it.
        mAdapter.clear();
        mAdapter.addAllItems(getItems());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The last dialog passed to showDialog. importDidFinish and exportDidFinish dismiss it only
     * while it is still showing, so finishing twice does no harm.
     */
    ProgressDialog mProgressDlg;

    @Override
    public void importDidFinish() {
        if (mProgressDlg != null && mProgressDlg.isShowing())
            mProgressDlg.dismiss();
    }

    @Override
    public void importSuccessful(Integer nbCats, Integer nbSubjs) {
        // Picks one of four plural forms by testing each count for exactly 1. For example, 1
        // category and 3 subjects picks the single-category, plural-subject string, and 0 of
        // either counts as plural.
        int messageType;
        if (nbCats == 1)
        {
            if (nbSubjs == 1)
                messageType = R.string.advanced_dropbox_import_report_single_cats_single_subjs;
            else
                messageType = R.string.advanced_dropbox_import_report_single_cats_plural_subjs;
        }
        else
        {
            if (nbSubjs == 1)
            messageType = R.string.advanced_dropbox_import_report_plural_cats_single_subjs;
            else
                messageType = R.string.advanced_dropbox_import_report_plural_cats_plural_subjs;
        }

        // Both counts are formatted into the chosen string in the same order, categories then
        // subjects, after the general imported title.
        String messageBody = getString(R.string.Data_imported_title) + " - " + getString(messageType, nbCats, nbSubjs);
        MainActivity.showHelpMessage(this, getString(R.string.Dropbox_import_all_Success_header), messageBody);

        // After a successful full import, coach marks are marked done and onboarding is turned
        // off.
        CoachMarksManager.markAllStepsAsDone(this);
        OnboardingUtils.disableAll(getBaseContext());
    }

    @Override
    public void importSuccessful(String filename, String prayerList) {
        // Used when an import yields one prayer list. Opens SubjectSettingsActivity with sid 0,
        // the list text and a title guessed from the filename. Request code 4 brings back the
        // result that onActivityResult reports as a success message.
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putLong("sid", 0);

        extras.putString("detailstext", prayerList);

        // A title is derived from the filename alone, so the user sees a suggested name that they
        // can still edit on that screen.
        String subjectTitle = DropboxImportUtils.guessTitleFromFilename(filename);
        extras.putString("name", subjectTitle);

        intent.setClass(this, SubjectSettingsActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 4);
    }

    @Override
    public void importAttachmentSuccessful() {
        // Shown when an imported file was attached instead of turned into subjects; it reuses the
        // import success header.
        MainActivity.showHelpMessage(this, getString(R.string.Dropbox_import_all_Success_header), getString(R.string.Subject_file_attached_body));
    }

    @Override
    public void importFailed() {
        // One generic failure message covers every import error path that reaches this callback.
        MainActivity.showHelpMessage(this, getString(R.string.advanced_dropbox_error), getString(R.string.advanced_dropbox_import_error));
    }

    @Override
    public void showDialog(ProgressDialog dialog) {
        // Keeps the dialog the handler supplied, so the finish callbacks can close it later.
        mProgressDlg = dialog;
        mProgressDlg.show();
    }

    @Override
    public void exportDidFinish() {
        if (mProgressDlg != null && mProgressDlg.isShowing())
            mProgressDlg.dismiss();
    }

    @Override
    public void exportSuccessful(String path) {
        // The export location the handler reports is formatted into the message so the user knows
        // where the file went.
        MainActivity.showHelpMessage(this, getString(R.string.advanced_dropbox_export_complete), getString(R.string.advanced_dropbox_export_report, path));
    }

    @Override
    public void exportFailed() {
        MainActivity.showHelpMessage(this, getString(R.string.advanced_dropbox_error), getString(R.string.Dropbox_export_failed_message));
    }

    public void importFromDropbox() {
        // Opens the Dropbox file browser. Its result, either a single file path or a folder, comes
        // back under request code 15.
        Intent intent = new Intent();
        intent.setClass(this, DropboxFileActivity.class);

        startActivityForResult(intent, 15);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Context menus are built per row, so the selection is passed to the callback of the row
        // at the long-pressed position.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        Log.v("pm","Info position "+menuInfo.position);

        Item2 row = mAdapter.getItem(menuInfo.position);
        // A row without a context callback still reports the event as handled by returning true.
        if (row != null && row.onContextClick != null)
            return row.onContextClick.OnSelected(menuItem);

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.v("ps", "onCreateContextMenu");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The menu is built by the row's own listener. A row without one gets an empty menu and
        // only a log line.
        Item2 row = mAdapter.getItem(info.position);
        if (row != null && row.createContextMenu != null)
            row.createContextMenu.onCreateContextMenu(menu, v, menuInfo);
        else
            Log.v("pm","Unknown row");
    }

    private void choosePasscode() {
        // The warning cannot be dismissed by tapping outside it. Continue opens the passcode
        // checker with request code 25, which starts the enter-then-confirm sequence in
        // onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning")
                .setMessage(this.getString(R.string.Passcode_warning_body))
                .setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mSecurityHelper.launchPasscodeChecker(AdvancedActivity.this,getString(R.string.Passcode_replace_passcode_message), null, false, 25);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /* Settings methods */

    private boolean isStatusBarHidden() {
        // Defaults to false, so the status bar stays visible until the user turns this on.
        return sharedPrefs.getBoolean("hide_status_bar", false);
    }

    private void toggleHideStatusBar() {
        // notifyDataSetChanged alone redraws rows that still hold their old value; the tap handler
        // follows this with refreshAdapter so the switch shows the new state.
        setStatusBarHidden(!isStatusBarHidden());
        mAdapter.notifyDataSetChanged();
    }

    private void setStatusBarHidden(boolean hideStatusBar) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor prefsEdit = prefs.edit();
        if (hideStatusBar) {
            prefsEdit.putBoolean("hide_status_bar", true);
        } else {
            prefsEdit.putBoolean("hide_status_bar", false);
        }
        // commit writes synchronously, so the value is stored before the status bar of this
        // activity is updated on the next line.
        prefsEdit.commit();

        PMActivityHelper.updateStatusBarStatus(this);
    }

    private boolean isAutoLockDisabled() {
        // Defaults to true, so auto-lock counts as disabled until the user switches this off.
        return sharedPrefs.getBoolean("disable_auto_lock", true);
    }

    private void toggleAutoLockDisabled() {
        setAutoLockDisabled(!isAutoLockDisabled());
        mAdapter.notifyDataSetChanged();
    }

    private void setAutoLockDisabled(boolean disableAutoLock) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor prefsEdit = prefs.edit();
        if (disableAutoLock) {
            prefsEdit.putBoolean("disable_auto_lock", true);
        } else {
            prefsEdit.putBoolean("disable_auto_lock", false);
        }
        // Only stores the flag; nothing here changes the screen-lock behaviour of the current
        // window.
        prefsEdit.commit();
    }

    private boolean isPushNotificationServiceEnabled() {
        // Defaults to true, so push notifications count as enabled for anyone who has never
        // touched the switch.
        return sharedPrefs.getBoolean("pushNotificationsEnabled", true);
    }

    private void togglePushNotifications() {
        setPushNotificationsEnabled(!isPushNotificationServiceEnabled());
        mAdapter.notifyDataSetChanged();
    }

    private void setPushNotificationsEnabled(boolean enable) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor prefsEdit = prefs.edit();
        if (enable) {
            Log.v("pm","pushNotificationsEnabled isChecked");
            prefsEdit.putBoolean("pushNotificationsEnabled", true);
        } else {
            Log.v("pm","pushNotificationsEnabled is not checked");
            prefsEdit.putBoolean("pushNotificationsEnabled", false);
        }
        // The flag is committed first, then the push manager is reconfigured so that it acts on
        // the stored state.
        prefsEdit.commit();

        // Subscribe to parse notifications
        PushNotificationManager.getPushNotificationManager().configurePushNotifications(this);
    }

    /* Settings methods */

    private void addTitleItem(ArrayList<Item2> items) {
        // Every row gets items.size() as its position at the moment it is made, which matches its
        // index only because rows are added strictly in build order.
        Item2 item = new Item2(getString(R.string.Advanced_settings_Prayer_mode_settings), items.size(), Item2.EditItemType.Seperator);
        items.add(item);
    }

    private void addColourSchemeItem(ArrayList<Item2> items) {
        Item2 item = new Item2(getString(R.string.Colour_Scheme), items.size(), Item2.EditItemType.ItemWithLabel);

        // The scheme index is captured when the row is built. The context menu uses it as a menu
        // position, so the items in the colour_theme menu must be in the same order as indices 0
        // to 3 below.
        final int colourScheme = ColourSchemeManager.getColourScheme(this);
        // The row's label shows the name of the scheme currently applied.
        item.edit = ColourSchemeManager.getColourSchemeName(this, colourScheme);

        item.createContextMenu = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(getString(R.string.subjects_choose_colour_scheme));

                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.colour_theme, menu);

                // Ticks the current scheme by its menu position; for example, scheme 2 ticks the
                // third item.
                menu.getItem(colourScheme).setChecked(true);
            }
        };
        item.onContextClick = new Item2.ContextItemSelected() {
            @Override
            public boolean OnSelected(MenuItem menuItem) {
                // Menu ids map to indices 0 orange, 1 dark, 2 classic and 3 mixed. Any other id
                // changes nothing but is still reported as handled.
                switch (menuItem.getItemId())
                {
                    case R.id.colour_orange:
                        selectColourScheme(0);
                        break;
                    case R.id.colour_dark:
                        selectColourScheme(1);
                        break;
                    case R.id.colour_classic:
                        selectColourScheme(2);
                        break;
                    case R.id.colour_mixed:
                        selectColourScheme(3);
                        break;
                }

                return true;
            }};
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                // A plain tap opens the same context menu that a long press would, through the
                // list's context-menu callbacks.
                view.showContextMenu();;
            }
        };
        items.add(item);
    }

    private void selectColourScheme(int colourScheme) {
        // When isPatron is false, a paid scheme sends the user to the patron page and the scheme
        // is not applied; free schemes always apply.
        if (ColourSchemeManager.isPaidScheme(colourScheme) && !isPatron()) {
            openPatronagePage();
        } else {
            ColourSchemeManager.selectColourScheme(this, colourScheme, true);
        }
    }

    private void addPushNotificationItem(ArrayList<Item2> items) {
        // The row exists only when the push manager reports support, so on other devices the
        // setting cannot be changed here.
        if (PushNotificationManager.getPushNotificationManager().isParseSupported()) {
            Item2 item = new Item2(getString(R.string.advanced_push_notifications), items.size(), Item2.EditItemType.ItemWithSwitch);
            item.value = isPushNotificationServiceEnabled() ? 1 : 0;
            // The switch passes its checked state, while a row tap flips the stored value. Both
            // paths write the preference, reconfigure push and rebuild the list.
            item.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                    setPushNotificationsEnabled(isChecked);
                    refreshAdapter();
                }
            };
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    togglePushNotifications();
                    refreshAdapter();
                }
            };
            items.add(item);
        }
    }

    private void addDisableAutoLockItem(ArrayList<Item2> items) {
        Item2 item = new Item2(getString(R.string.Advanced_setting_Disable_screen_lock), items.size(), Item2.EditItemType.ItemWithSwitch);
        // Switch value 1 means auto-lock is disabled, matching the default of true for new
        // installs.
        item.value = isAutoLockDisabled() ? 1 : 0;
        item.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                // This path saves the new state without rebuilding the list, because the switch
                // itself already shows the new position.
                setAutoLockDisabled(isChecked);
            }
        };
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                // A tap on the row flips the stored flag, and the rebuild moves the switch to
                // match.
                toggleAutoLockDisabled();
                refreshAdapter();
            }
        };
        items.add(item);
    }

    private void addHideStatusBarItem(ArrayList<Item2> items) {
        Item2 item = new Item2(getString(R.string.Advanced_setting_Hide_status_bar_Android), items.size(), Item2.EditItemType.ItemWithSwitch);
        // The switch shows 1 while the status bar is hidden.
        item.value = isStatusBarHidden() ? 1 : 0;
        item.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                // Saves and applies the explicit state, then rebuilds so the row's stored value
                // matches the switch.
                setStatusBarHidden(isChecked);
                refreshAdapter();
            }
        };
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                toggleHideStatusBar();
                refreshAdapter();
            }
        };
        items.add(item);
    }

    private void addFontSizeItem(ArrayList<Item2> items) {
        // The level defaults to 1 when nothing has been saved.
        Integer fontSize = this.sharedPrefs.getInt("fontSize", 1);
        Item2 item = new Item2(getString(R.string.Advanced_setting_Font_size), items.size(), Item2.EditItemType.ItemWithSlider);

        item.valueLabelResourcePrefix = "Font_size_label_";
        // The label resource is looked up by name: the prefix plus the level. For example, level 3
        // looks up the string Font_size_label_3. getIdentifier returns 0 when no resource with
        // that name exists.
        String labelResourceName = item.valueLabelResourcePrefix + fontSize;
        int resID = getResources().getIdentifier(labelResourceName, "string", getPackageName());
        item.edit = getString(resID);
        item.value = fontSize;
        // The slider's top value is 5. Its progress is saved as the level, so every reachable
        // level needs a matching label resource.
        item.maxValue = 5;
        item.onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Saves only when the drag ends, which avoids a write for every progress step, then
            // tells MainActivity to invalidate its session.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AdvancedActivity.this);
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putInt("fontSize", seekBar.getProgress());
                prefsEdit.commit();

                MainActivity.invalidateMainSession();
            }
        };
        items.add(item);
    }

    /* Security settings */

    private void addPincodeItems(ArrayList<Item2> items) {
        // Security settings
        Item2 item = new Item2(getString(R.string.Advanced_settings_Security_settings), items.size(), Item2.EditItemType.Seperator);
        items.add(item);

        /* Passcode */
        item = new Item2(getString(R.string.Advanced_setting_Passcode_lock), items.size(), Item2.EditItemType.ItemWithLabel);
        // With no passcode set, a tap starts the warning and set-passcode flow. With one set, the
        // user must first pass the checker under request 28; success there opens
        // EditPasscodeActivity under request 29.
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                if (!mSecurityHelper.isPasscodeProtected()) {
                    AdvancedActivity.this.choosePasscode();
                } else {
                    mSecurityHelper.launchPasscodeChecker(AdvancedActivity.this, AdvancedActivity.this.getString(R.string.Passcode_enter_passcode_title), null, true, 28);
                }
            }
        };
        // The label shows whether a passcode is set at the time the list is built.
        if (mSecurityHelper.isPasscodeProtected()) {
            item.edit = getString(R.string.Advanced_setting_Passcode_lock_on);
        } else {
            item.edit = getString(R.string.Advanced_setting_Passcode_lock_off);
        }
        items.add(item);
    }

    private void setDebugLevel(PrayerMateApplication.DebugMode debugMode) {
        // Does nothing when the application object is missing or the level is unchanged, so
        // choosing the same level again shows no toast.
        PrayerMateApplication app = (PrayerMateApplication)getApplication();
        if (app != null) {
            if (app.getDebugModeLevel() != debugMode) {
                // Any level other than Civilian counts as activated for the message.
                boolean activated = debugMode != PrayerMateApplication.DebugMode.Civilian;
                int message = activated ? R.string.debug_mode_activated : R.string.debug_mode_deactivated;
                Toast.makeText(this, this.getString(message), Toast.LENGTH_LONG).show();
                app.setDebugModeLevel(debugMode);
                // The list is rebuilt because the sync rows in addDropboxItems depend on the debug
                // level.
                this.refreshAdapter();
            }
        }
    }

    private void chooseDropboxOrIntent(String title, String message, final View view, DialogInterface.OnClickListener dropboxHandler, DialogInterface.OnClickListener intentHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The neutral button is the system-intent route and the positive button is Dropbox. Each
        // one closes the dialog before running its handler, and a null handler just closes it.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNeutralButton(this.getString(R.string.advanced_data_source_intent), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (intentHandler != null)
                            intentHandler.onClick(dialog, id);
                    }
                })
                .setPositiveButton(this.getString(R.string.advanced_data_source_dropbox), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (dropboxHandler != null)
                            dropboxHandler.onClick(dialog, id);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void selectedImportFromDropbox(final View view)
    {
        // canSupportDropbox always returns true, so the choice dialog is always shown and the else
        // branch is not taken.
        if (canSupportDropbox()) {
            chooseDropboxOrIntent(
                    this.getString(R.string.advanced_data_import_target_title),
                    this.getString(R.string.advanced_data_import_target_prompt),
                    view,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrayerMateApplication app = (PrayerMateApplication) getApplication();
                            DropboxManager dbxMgr = dropboxManager;
                            // With no DropboxManager, choosing Dropbox does nothing. Otherwise a
                            // linked account goes straight to the file browser.
                            if (dbxMgr != null) {
                                Log.v("pm", "Import from Dropbox");
                                if (dbxMgr.userIsLoggedIn()) {
                                    importFromDropbox();
                                } else {
                                    // Unlinked users are sent to linking with
                                    // REQUEST_LINK_TO_DBX_IMPORT. After a RESULT_OK,
                                    // onActivityResult continues into importFromDropbox. Linking
                                    // goes through exportHandler, which has the linking entry
                                    // point for both flows.
                                    exportHandler.onClickLinkToDropbox(view, REQUEST_LINK_TO_DBX_IMPORT);
                                }
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchImportFilePicker();
                        }
                    });
        } else {
            launchImportFilePicker();
        }
    }

    private void launchImportFilePicker() {
        // Accepts any MIME type but only content that can be opened as a stream.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        // filter to only show openable items.
        getIntent.setType("*/*");
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);

        // The picker is wrapped in a chooser so the system shows the explanation text as its
        // title.
        Intent pickIntent = new Intent(Intent.ACTION_CHOOSER);
        pickIntent.putExtra(Intent.EXTRA_INTENT, getIntent);
        pickIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.Advanced_setting_Select_import_file_explanation));

        // The picked URI comes back under request code 34, where its type decides between PDF
        // import and general import.
        startActivityForResult(pickIntent, 34);
    }

    private void selectedExportToDropbox(final View view)
    {
        // Like import, this always shows the Dropbox-or-intent choice, because canSupportDropbox
        // is true.
        if (canSupportDropbox()) {
            chooseDropboxOrIntent(
                    this.getString(R.string.advanced_data_export_target_title),
                    this.getString(R.string.advanced_data_export_target_prompt),
                    view,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrayerMateApplication app = (PrayerMateApplication) getApplication();
                            DropboxManager dbxMgr2 = dropboxManager;
                            if (dbxMgr2 != null) {
                                Log.v("pm", "Export to Dropbox");
                                // A linked account goes straight to choosing categories; an
                                // unlinked one links first under REQUEST_LINK_TO_DBX_EXPORT, and
                                // category selection follows after a RESULT_OK.
                                if (dbxMgr2.userIsLoggedIn()) {
                                    exportHandler.selectCategoriesToExportToDropbox();
                                } else {
                                    exportHandler.onClickLinkToDropbox(view, REQUEST_LINK_TO_DBX_EXPORT);
                                }
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exportHandler.selectCategoriesToExportToIntent();
                        }
                    });
        } else {
            exportHandler.selectCategoriesToExportToIntent();
        }
    }

    private boolean canSupportDropbox() {
        // Returns true unconditionally, so both data flows always offer the Dropbox route.
        return true;
    }

    private void addDropboxItems(ArrayList<Item2> items) {
        // Backup
        Item2 item = new Item2(getString(R.string.Advanced_settings_Import_export), items.size(), Item2.EditItemType.Seperator);
        // This header row adds no menu items. A long press on it switches debug mode instead: from
        // any debug level it goes back to Civilian, and from Civilian it asks for a code through
        // the passcode checker with request 33.
        item.createContextMenu = new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                PrayerMateApplication app = (PrayerMateApplication)getApplication();
                if (app != null) {
                    if (app.getDebugModeLevel() != PrayerMateApplication.DebugMode.Civilian) {
                        setDebugLevel(PrayerMateApplication.DebugMode.Civilian);
                    } else {
                        mSecurityHelper.launchPasscodeChecker(AdvancedActivity.this, AdvancedActivity.this.getString(R.string.debug_unlock_text), null, false, 33);
                    }
                }
            }
        };
        items.add(item);

        PrayerMateApplication app = (PrayerMateApplication)getApplication();

        // The sync rows are hidden only when the remote config value show_sync_setting is exactly
        // "no" and no other condition below applies.
        String syncDefault = "";
        FirebaseRemoteConfig config = app.getFirebaseRemoteConfig();
        String showSyncSetting = "";
        if (config != null) {
            showSyncSetting = config.getString("show_sync_setting");
            if (showSyncSetting != null) {
                syncDefault = showSyncSetting;
            }
        }
        // An anonymous Firebase user counts as signed out here.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        boolean isLoggedIn = user != null && !user.isAnonymous();

        // Sync rows appear for signed-in users, when remote config does not say "no", or at the
        // BetaTester or Developer debug level.
        if (app != null && (isLoggedIn || !syncDefault.equals("no") || app.getDebugModeLevel() == PrayerMateApplication.DebugMode.BetaTester || app.getDebugModeLevel() == PrayerMateApplication.DebugMode.Developer)) {
            final SyncManager syncManager = app.getSyncManager();
            // Signed-in users see My account and, if sync is available, the attachment sync row.
            // Everyone else sees Sign in.
            if (isLoggedIn) {
                item = new Item2(getString(R.string.Advanced_setting_My_account), items.size(), Item2.EditItemType.Item);
                item.iconName = "users";
                item.iconType = Item2.IconType.Drawable;
                item.onClick = new Item2.OnItemClickedListener() {
                    @Override
                    public void OnClick(int position, View view) {
                        showMyAccount();
                    }
                };
                items.add(item);
                // The attachment row needs a SyncManager; without one, only My account is added.
                if (syncManager != null) {
                    item = new Item2(getString(R.string.Advanced_setting_Sync_attachments), items.size(), Item2.EditItemType.ItemWithLabel);
                    item.iconName = "paperclip";
                    item.iconType = Item2.IconType.Drawable;

                    SyncManager.AttachmentSyncBehaviour behaviour = syncManager.getAttachmentSyncBehaviour();
                    Log.v("pm","Advanced attachment sync behaviour is "+behaviour);
                    String description = "";
                    // Each of the three behaviours maps to its own label, which becomes the row's
                    // label.
                    switch (behaviour) {
                        case Always:
                            description = getString(R.string.Advanced_settings_Sync_attachments_always);
                            break;
                        case Never:
                            description = getString(R.string.Advanced_settings_Sync_attachments_never);
                            break;
                        case WifiOnly:
                            description = getString(R.string.Advanced_settings_Sync_attachments_wifi_only);
                            break;
                    }
                    item.edit = description;

                    item.createContextMenu = new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            menu.setHeaderTitle(getString(R.string.Select_attachments_sync_mode));
                            MenuInflater inflater = getMenuInflater();
                            inflater.inflate(R.menu.attachment_sync_behaviour, menu);
                            // Uses the enum ordinal as a menu position, so the items in
                            // attachment_sync_behaviour must be in the same order as the enum
                            // constants. The null check covers a menu that has fewer items than
                            // that position.
                            MenuItem item = menu.getItem(syncManager.getAttachmentSyncBehaviour().ordinal());
                            if (item != null) {
                                item.setChecked(true);
                            }
                        }
                    };

                    item.onContextClick = new Item2.ContextItemSelected() {
                        @Override
                        public boolean OnSelected(MenuItem menuItem) {
                            // Unknown ids leave the behaviour as it was. The list is rebuilt
                            // anyway so the label matches what is stored.
                            switch (menuItem.getItemId()) {
                                case R.id.attachment_sync_mode_always:
                                    syncManager.setAttachmentSyncBehaviour(SyncManager.AttachmentSyncBehaviour.Always);
                                    break;
                                case R.id.attachment_sync_mode_never:
                                    syncManager.setAttachmentSyncBehaviour(SyncManager.AttachmentSyncBehaviour.Never);
                                    break;
                                case R.id.attachment_sync_mode_wifionly:
                                    syncManager.setAttachmentSyncBehaviour(SyncManager.AttachmentSyncBehaviour.WifiOnly);
                                    break;
                            }
                            refreshAdapter();
                            return true;
                        }
                    };
                    item.onClick = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int position, View view) {
                            // A tap opens the same sync-mode menu as a long press.
                            view.showContextMenu();
                        }
                    };

                    items.add(item);
                }
            } else {
                item = new Item2(getString(R.string.Advanced_setting_Sign_in), items.size(), Item2.EditItemType.Item);
                item.iconName = "cloudupload";
                item.iconType = Item2.IconType.Drawable;
                item.onClick = new Item2.OnItemClickedListener() {
                    @Override
                    public void OnClick(int position, View view) {
                        // The application object is passed along so the sign-in path can record
                        // analytics events.
                        showSignInForm(app);
                    }
                };
                items.add(item);
            }
        }

        // Export and import rows are always present, whatever the sync settings say.
        item = new Item2(getString(R.string.advanced_data_export), items.size(), Item2.EditItemType.Item);
        item.iconName = "uploadbox";
        item.iconType = Item2.IconType.Drawable;
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                selectedExportToDropbox(view);
            }
        };
        items.add(item);

        item = new Item2(getString(R.string.Advanced_setting_Import_data), items.size(), Item2.EditItemType.Item);
        item.iconName = "downloadbox";
        item.iconType = Item2.IconType.Drawable;

        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                selectedImportFromDropbox(view);
            }
        };
        items.add(item);

        item = new Item2(getString(R.string.Advanced_setting_Dropbox_how_to), items.size(), Item2.EditItemType.Item);
        item.iconName = "question";
        item.iconType = Item2.IconType.Drawable;
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                Log.v("pm", "How do I use Dropbox?");
                PrayerMateApplication app = (PrayerMateApplication)getApplication();
                // Records an analytics event before trying to open the help page.
                app.analyticsEvent("Dropbox_help");

                Uri url = Uri.parse("http://blog.example/2013/09/getting-more-out-of-prayermate-with-dropbox/");
                Intent link2DropboxHelpPageIntent = new Intent(Intent.ACTION_VIEW, url);

                // Starts the viewer only when some activity can handle the intent, because
                // startActivity throws when none can.
                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(link2DropboxHelpPageIntent, 0);
                boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe)
                    startActivity(link2DropboxHelpPageIntent);
            }
        };
        items.add(item);

        // The unlink row appears only while a Dropbox account is linked.
        final DropboxManager dbxMgr = this.dropboxManager;
        if (dbxMgr != null && dbxMgr.userIsLoggedIn())
        {
            item = new Item2(getString(R.string.Advanced_setting_Unlink_Dropbox), items.size(), Item2.EditItemType.Item);
            item.iconName = "unlinkbox";
            item.iconType = Item2.IconType.Drawable;
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    if (dbxMgr != null)
                    {
                        Log.v("pm", "Unlink Dropbox");
                        // The login state is checked again at tap time, since the row can outlive
                        // the link. After revoking, the rebuild removes this row.
                        if (dbxMgr.userIsLoggedIn())
                        {
                            dbxMgr.revokeToken();
                            refreshAdapter();
                        }
                    }
                }
            };
            items.add(item);
        }
    }

    private void signIn(PrayerMateApplication app) {
        // Records the event before SignInActivity opens; that screen gives no result back here.
        app.analyticsEvent("Sign_in");
        Intent intent = new Intent();
        intent.setClass(this, SignInActivity.class);
        startActivity(intent);
    }

    private boolean needsSyncBetaWarning() {
        // Counts every subject. With 20 or more, the warning is shown first; for example, 19
        // subjects go straight to sign-in and 20 get the warning.
        long count = SubjectBase.getQueryBuilder(this).count();
        Log.v("pm","Counted "+count+" subject(s)");
        return count >= 20L;
    }

    private void showSignInForm(final PrayerMateApplication app) {
        // Each path logs its own analytics event. Cancel leaves the user signed out, and
        // confirming goes on to SignInActivity.
        if (needsSyncBetaWarning()) {
            app.analyticsEvent("Sign_in_show_warning");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getString(R.string.Sync_beta_warning_title))
                    .setMessage(getString(R.string.Sync_beta_warning_body))
                    .setCancelable(true)
                    .setPositiveButton(this.getString(R.string.Sync_beta_warning_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            signIn(app);
                        }
                    })
                    .setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            signIn(app);
        }
    }

    private ArrayList<Item2> getItems() {
        // The order of these calls is both the on-screen order and the source of each row's stored
        // position.
        ArrayList<Item2> items = new ArrayList<Item2>();

        this.addBetaTestingItem(items);
        this.addReminderItems(items);

        /* Settings */
        this.addTitleItem(items);
        this.addColourSchemeItem(items);
        this.addDisableAutoLockItem(items);
        this.addHideStatusBarItem(items);
        this.addFontSizeItem(items);
        this.addPushNotificationItem(items);
        this.addPatronageItem(items);

        // The security section adds its own header row before the passcode row.
        this.addPincodeItems(items);
        this.addDropboxItems(items);
        this.addOtherSettings(items);

        return items;
    }

    private void addBetaTestingItem(ArrayList<Item2> items) {
        // One dialog per list build, shared by the row tap and the switch. Both show it, and only
        // its buttons change the stored choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.try_new_pm))
                .setMessage(R.string.try_new_pm_exposition)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PrayerMateApplication.instance.getApplicationContext());
                        // The opt-in event is logged only when isUsingNewUI was missing or false,
                        // so confirming twice does not log it twice.
                        if (!sharedPreferences.contains("isUsingNewUI") || !sharedPreferences.getBoolean("isUsingNewUI", false)){
                            // Send event once
                            getPrayerMateApplication().analyticsEvent("optedInToFlutter");
                        }
                        sharedPreferences.edit().putBoolean("isUsingNewUI", true).apply();
                        // The first-time opt-in marker is written only if it has never been set,
                        // so it keeps its first value after later opt-outs.
                        if (!sharedPreferences.contains("optedInToFlutter")) {
                            sharedPreferences.edit().putBoolean("optedInToFlutter", true).apply();
                        }
                        refreshAdapter();
                        // Relaunches the app's launch activity with NEW_TASK and CLEAR_TASK, which
                        // removes the current task's activities so the app starts again from the
                        // launcher entry.
                        Intent i = getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PrayerMateApplication.instance.getApplicationContext());
                        // The opt-out event is logged only if the user had opted in before; the
                        // flag is then stored as false either way.
                        boolean hasOptedInPreviously = sharedPreferences.getBoolean("isUsingNewUI", false);
                        if (hasOptedInPreviously) {
                            // Send event once
                            getPrayerMateApplication().analyticsEvent("optedOutOfFlutter");
                        }

                        sharedPreferences.edit().putBoolean("isUsingNewUI", false).apply();
                        refreshAdapter();
                    }
                });
        final AlertDialog betaDialog = builder.create();
        Item2 item = new Item2(getString(R.string.try_new_pm), items.size(), Item2.EditItemType.ItemWithSwitch);
        item.iconName = "beta";
        item.iconType = Item2.IconType.Drawable;
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                betaDialog.show();
            }
        };
        // This local sharedPrefs hides the field and reads preferences through the application
        // context.
        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(PrayerMateApplication.instance.getApplicationContext());
        if (sharedPrefs.getBoolean("isUsingNewUI",false)){
            item.value = 1;
        } else {
            item.value = 0;
        }
        item.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reacts only when the switch disagrees with the stored choice. The rebuild that
                // follows puts the switch back to the stored value until the dialog is answered.
                if (sharedPrefs.getBoolean("isUsingNewUI",false) != b) {
                    betaDialog.show();
                    AdvancedActivity.this.refreshAdapter();
                }
            }
        };


        items.add(item);
    }

    private void addReminderItems(ArrayList<Item2> items) {
        // The reminders row opens RemindersActivity and has no switch or label.
        Item2 item = new Item2(getString(R.string.Manage_reminders_title), items.size(), Item2.EditItemType.Item);
        item.iconName = "alarm";
        item.iconType = Item2.IconType.Drawable;
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                AdvancedActivity.this.showReminders();
            }
        };
        items.add(item);
    }

    private void showReminders() {
        ((PrayerMateApplication)getApplication()).analyticsEvent("Menu_Reminders");

        Intent intent = new Intent(this, RemindersActivity.class);
        startActivity(intent);
    }

    private void addPatronageItem(ArrayList<Item2> items) {
        // A narrow separator with an empty title sets the patronage row apart from the settings
        // above it.
        items.add(new Item2("", items.size(), Item2.EditItemType.NarrowSeparator));

        Item2 item;
        // When billing supports subscriptions, the row opens the patron page. Otherwise it opens
        // the donate_url resource in any app that can view it.
        if (this.playBillingManager.supportsSubscriptions()) {
            item = new Item2(getString(R.string.Setting_Keep_PrayerMate_free), items.size(), Item2.EditItemType.Item);
            item.subtitle = getString(R.string.Setting_Become_a_Patron);
            item.iconName = "donate";
            item.iconType = Item2.IconType.Drawable;
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    openPatronagePage();
                }
            };
            items.add(item);
        } else {
            item = new Item2(getString(R.string.Setting_Donate_to_PrayerMate), items.size(), Item2.EditItemType.Item);
            item.iconName = "donate";
            item.iconType = Item2.IconType.Drawable;
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    String url = AdvancedActivity.this.getResources().getString(R.string.donate_url);
                    Uri donateUri = Uri.parse(url);
                    Intent donateIntent = new Intent(Intent.ACTION_VIEW, donateUri);

                    PackageManager packageManager = getPackageManager();
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(donateIntent, 0);
                    // If no installed app can open the link, the tap does nothing.
                    boolean isIntentSafe = activities.size() > 0;
                    if (isIntentSafe) {
                        AdvancedActivity.this.startActivity(donateIntent);
                    }
                }
            };
            items.add(item);
        }
    }

    private void addOtherSettings(ArrayList<Item2> items) {
        Item2 item = new Item2(getString(R.string.Setting_Other_settings), items.size(), Item2.EditItemType.Seperator);
        // The header row has no dialog text.
        item.dialogStr = null;
        items.add(item);

        /* About */

        Item2 helpitem = new Item2(getString(R.string.Setting_Help), items.size(), Item2.EditItemType.Item);
        helpitem.iconName = "question";
        helpitem.iconType = Item2.IconType.Drawable;
        helpitem.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();

                // The help screen is a gallery page, given its URL and title through extras.
                extras.putString("url", AdvancedActivity.this.getString(R.string.Help_gallery_url));
                extras.putString("title", AdvancedActivity.this.getString(R.string.Help_gallery_title));

                intent.setClass(AdvancedActivity.this, GalleryActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        };
        items.add(helpitem);

        Item2 contactItem = new Item2(getString(R.string.Setting_Get_in_touch), items.size(), Item2.EditItemType.Item);
        contactItem.iconName = "chatbubbles";
        contactItem.iconType = Item2.IconType.Drawable;
        contactItem.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                Intent intent = new Intent();

                intent.setClass(AdvancedActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        };
        items.add(contactItem);

        Item2 shareItem = new Item2(getString(R.string.Share_PrayerMate), items.size(), Item2.EditItemType.Item);
        shareItem.iconName = "share";
        shareItem.iconType = Item2.IconType.Drawable;
        shareItem.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                // Shares the homepage URL as plain text through the system share sheet, with a
                // chooser titled after the row.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = AdvancedActivity.this.getString(R.string.app_homepage_url);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.Share_PrayerMate));
                startActivity(shareIntent);
            }
        };
        items.add(shareItem);

        // The contacts row exists only on API 23 and above, where runtime permission requests are
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Item2 contactsItem = new Item2(this.getString(R.string.Show_contact_suggestions), items.size(), Item2.EditItemType.ItemWithSwitch);
            contactsItem.iconName = "outline_contact_phone_black_24dp";
            contactsItem.iconType = Item2.IconType.Drawable;
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(PrayerMateApplication.instance.getApplicationContext());
            // The initial state is captured when the row is built. Each change rebuilds the list,
            // so the next row captures the new stored state.
            int initiallyChecked = sharedPrefs.getBoolean("wantsContactsSuggestions", false) ? 1 : 0;
            contactsItem.value = initiallyChecked;
            contactsItem.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Switching on without READ_CONTACTS asks for it under request 130 and saves
                    // nothing yet; onRequestPermissionsResult saves the opt-in if access is
                    // granted. With permission already held, the opt-in is saved now and any
                    // earlier rejection is cleared.
                    if (b) {
                        if (!hasContactsPermission()) {
                            AdvancedActivity.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 130);
                        } else {
                            sharedPrefs.edit().putBoolean("wantsContactsSuggestions", true).apply();
                            sharedPrefs.edit().putBoolean("hasRejectedContactsSuggestions", false).apply();
                        }
                    } else {
                        // Switching off records a rejection only when the row was built checked.
                        // If the switch is flipped on and back off before anything was saved,
                        // nothing is written.
                        if (initiallyChecked == 1 ) {
                            sharedPrefs.edit().putBoolean("hasRejectedContactsSuggestions", true).apply();
                            sharedPrefs.edit().putBoolean("wantsContactsSuggestions", false).apply();
                        }
                    }
                    AdvancedActivity.this.refreshAdapter();
                }
            };
            // The tap handler does nothing, so only the switch changes this setting.
            contactsItem.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                }
            };
            items.add(contactsItem);
        }
    }

    private boolean hasContactsPermission() {
        // Returns false below API 23; the only caller is already behind the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        } else return false;
    }

    private void openPatronagePage() {
        // Opened both from the patron row and when a non-patron picks a paid colour scheme.
        Intent intent = new Intent();
        intent.setClass(this, PatronActivity.class);
        startActivity(intent);
    }


    private void nukeDatastore()
    {
        // Does nothing when the application has no SyncManager.
        final SyncManager syncManager = ((PrayerMateApplication)getApplication()).getSyncManager();
        if (syncManager == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.Sync_Reset_Warning_Title))
                .setMessage(getString(R.string.Sync_Reset_Warning_Message))
                .setCancelable(true)
                .setPositiveButton(this.getString(R.string.Advanced_setting_Reset_datastore), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The success dialog and the rebuild happen only when the reset reports
                        // success. A failed reset closes the confirmation with no message.
                        if (syncManager.nukeDatastore()) {
                            displayNukeMessage();
                            refreshAdapter();
                        }
                    }
                })
                .setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void displayNukeMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The user must press OK to dismiss this dialog; tapping outside does not close it.
        builder.setTitle(this.getString(R.string.advanced_dropbox_sync_nuke_accomplished_title))
                .setMessage(getString(R.string.advanced_dropbox_sync_nuke_accomplished_text))
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.OK), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showMyAccount() {
        ((PrayerMateApplication)getApplication()).analyticsEvent("My_account");

        Intent intent = new Intent();
        intent.setClass(this, MyAccountActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("pm","AdvancedActivity request "+requestCode+" result:" + resultCode);

        // Most request codes here are bare numbers shared with the code that starts each screen:
        // 25 and 26 are passcode entry and confirmation, 28 unlocks editing, 29 is the editor's
        // choice, 33 is the debug code, 34 the file picker, 15 the Dropbox browser and 4 a subject
        // created from an import.
        switch(requestCode)
        {
            case REQUEST_LINK_TO_DBX_EXPORT:
                // After a successful link, export moves on to choosing categories. The list is
                // rebuilt whatever the outcome, so the unlink row matches the link state.
                if (resultCode == RESULT_OK)
                {
                    Log.v("pm","Successfully linked to Dropbox");
                    mAdapter.notifyDataSetChanged();
                    exportHandler.selectCategoriesToExportToDropbox();
                }
                else
                {
                    Log.v("pm","Dropbox link failed");
                }
                this.refreshAdapter();
                break;
            case REQUEST_LINK_TO_DBX_IMPORT:
                // After a successful link, import moves on to the Dropbox file browser; otherwise
                // only the rebuild happens.
                if (resultCode == RESULT_OK)
                {
                    Log.v("pm","Successfully linked to Dropbox");
                    mAdapter.notifyDataSetChanged();
                    importFromDropbox();
                }
                else
                {
                    Log.v("pm","Dropbox link failed");
                }
                this.refreshAdapter();
                break;
            case 29: // Change passcode
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        // The editor can ask for a change, which restarts the warning and set
                        // flow, or for removal, which clears the passcode and rebuilds so the
                        // label shows it is off.
                        if (extras.getBoolean("change")) {
                            this.choosePasscode();
                        } else if (extras.getBoolean("remove")) {
                            this.mSecurityHelper.setPasscode(null);

                            Toast.makeText(getApplicationContext(), this.getString(R.string.passcode_removed), Toast.LENGTH_SHORT).show();

                            this.refreshAdapter();
                        }
                    }
                }
                // falls through
            case 25: // Passcode
                // Stores the first entry as the candidate and asks again under request 26. A null
                // passcode is still stored as the candidate but skips confirmation.
                if (resultCode == RESULT_OK && data != null) {
                    String passcode = data.getExtras().getString("passcode");
                    mSecurityHelper.setCandidate(passcode);

                    if (passcode != null) {
                        mSecurityHelper.launchPasscodeChecker(this, this.getString(R.string.Passcode_confirm_passcode_title), null, false, 26);
                    }
                }
                break;
            case 26: // Confirm passcode
                if (resultCode == RESULT_OK && data != null) {
                    String passcode = data.getExtras().getString("passcode");

                    // A match saves the passcode, and so does a null entry. A mismatch restarts
                    // entry with an error message, so the loop runs until both entries agree or
                    // the user backs out.
                    if (passcode == null || passcode.equals(mSecurityHelper.getCandidate())) {
                        mSecurityHelper.setPasscode(passcode);

                        Toast.makeText(getApplicationContext(), this.getString(R.string.passcode_set), Toast.LENGTH_SHORT).show();

                        this.refreshAdapter();
                    } else {
                        mSecurityHelper.launchPasscodeChecker(this, this.getString(R.string.Passcode_replace_passcode_message), this.getString(R.string.Passcode_confirm_passcode_error), false, 25);
                    }
                }
                break;
            case 28: { // Passcode
                // Passing the checker opens the passcode editor; its choice comes back under
                // request 29.
                if (resultCode == RESULT_OK && data != null) {
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();

                    intent.setClass(this, EditPasscodeActivity.class);
                    intent.putExtras(extras);

                    startActivityForResult(intent, 29);
                }
            }
            break;
            case 33:
                if (resultCode == RESULT_OK && data != null) {
                    // The entered code is compared with two fixed codes, each of which selects a
                    // debug level. Any other code is ignored.
                    String passcode = data.getExtras().getString("passcode");
                    if (passcode.compareTo("2015") == 0) {
                        // Beta tester
                        this.setDebugLevel(PrayerMateApplication.DebugMode.BetaTester);
                    } else if (passcode.compareTo("1985") == 0) {
                        // Developer
                        this.setDebugLevel(PrayerMateApplication.DebugMode.Developer);
                    }
                }
                break;
            case 34: // File picker import
                if (resultCode == RESULT_OK && data != null) {
                    Uri attachmentUri = data.getData();
                    if (attachmentUri != null) {
                        Log.v("Import", "Attachment path is " + attachmentUri.toString());
                        // The source classifies the picked URI. PDFs go through their own import
                        // path, and every other type uses the general import with the URI string
                        // passed along.
                        ImportSource source = new UriImportSource(this, attachmentUri);
                        switch (source.getImportType()) {
                            case PDFImport:
                                importHandler.performPDFImport(source, attachmentUri.toString());
                                break;
                            default:
                                importHandler.performImport(source, attachmentUri.toString(), false, null);
                                break;
                        }
                    }
                }
                break;
            case 35: // Export to intent
                if (resultCode == RESULT_OK && data != null) {
                    // The chosen category ids go to the intent-based export.
                    long[] cids = data.getExtras().getLongArray("cids");
                    exportHandler.exportToIntent(cids);
                }
                break;
            case 15: // Dropbox chooser
            {
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // The browser returns either one file path or a folder. If both keys are
                    // present, the file path wins.
                    if (extras.containsKey("path") ) {
                        String path = extras.getString("path");
                        Log.v("pm","Need to import from file " + path);
                        importHandler.importFromDropboxFile(path);
                    }
                    else if (extras.containsKey("folder"))
                    {
                        String folder = extras.getString("folder");
                        Log.v("pm","Need to import from folder " + folder);
                        importHandler.importFromDropboxFolder(folder);
                    }
                }

                this.refreshAdapter();
            }
            break;
            case 48:
            {
                 if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // Imports a folder into an existing category. If either key is missing or no
                    // category has that id, nothing is imported.
                    if (extras.containsKey("pass_data") && extras.containsKey("cid"))
                    {
                        Category category = Category.getCategory(extras.getLong("cid"));
                        if (category != null)
                        {
                            String data1 = extras.getString("pass_data");
                            importHandler.importFromDropboxFolder(data1, category);
                        }
                    }
                 }
            }
                break;

            case 31:
                 if (resultCode == RESULT_OK && data != null) {
                     // The selected category ids are exported to the linked Dropbox account.
                     long[] cids = data.getExtras().getLongArray("cids");
                     exportHandler.exportToDropbox(cids);
                 }
                 break;

            case 20: // PDF import
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // The returned extras are handed back to the import handler so it can finish
                    // the PDF import.
                    importHandler.handlePDFImportResult(extras);
                }
                break;

            case 4: // Subject created from an import
            {
                // Confirms the import only when the subject screen returned RESULT_OK; cancelling
                // it shows nothing.
                if (resultCode == RESULT_OK) {
                    MainActivity.showHelpMessage(this, getString(R.string.Dropbox_import_all_Success_header), getString(R.string.advanced_dropbox_import_complete_body));
                }
            }
            break;
            default:
                Log.v("pm", "unknown requestCode");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Handles only request 130; any other code goes to the superclass.
        switch (requestCode) {
            case 130: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, saves the contacts opt-in that the switch could not save without
                    // permission and clears any earlier rejection. A denial, or an empty result
                    // from a cancelled request, leaves the preferences as they were.
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(PrayerMateApplication.instance.getApplicationContext());
                    sharedPrefs.edit().putBoolean("wantsContactsSuggestions", true).apply();
                    sharedPrefs.edit().putBoolean("hasRejectedContactsSuggestions", false).apply();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    boolean isPatron() {
        // A one-off purchase always counts. Where subscriptions are supported, an active
        // subscription is needed. Where they are not, every user counts as a patron, so paid
        // colour schemes are not gated.
        if (playBillingManager.hasOneOffPatronage()) {
            return true;
        } else if (playBillingManager.supportsSubscriptions()) {
            return this.playBillingManager.hasActiveSubscription();
        } else {
            return true;
        }
    }
}
