/*
 * Base activity that applies the chosen colour theme and tells the application when it is created
 * and started. On each resume it sets the screenshot-blocking window flag to match the passcode
 * setting and may ask MainActivity to check the passcode. onPause starts the application's
 * activity transition timer and the next onResume stops it, so the application object holds the
 * state shared between activities. It also provides home and up menu handling, a progress dialog
 * and access to the sync manager.
 */
package net.dravodex.prayermate.activities.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import net.dravodex.prayermate.PMSecurityHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.settings.ColourSchemeManager;

public class PMActivity extends AppCompatActivity {
    private static String TAG = "PMActivity";

    /**
     * Set by showSpinner and cleared by hideSpinner; it is null whenever no dialog is held.
     */
    protected ProgressDialog mProgressDlg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that views created during creation use
        // it.
        setTheme(ColourSchemeManager.selectedThemeId(this));
        super.onCreate(savedInstanceState);
        PMActivityHelper.onCreate(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        PMActivityHelper.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();

        PreferenceManager.getDefaultSharedPreferences(this);
        PMSecurityHelper ph = new PMSecurityHelper(getApplicationContext());

        // Block screenshots while passcode protection is on
        int flags = 0;

        if (ph.isPasscodeProtected()) {
            flags = WindowManager.LayoutParams.FLAG_SECURE;
        }

        // The mask limits the change to FLAG_SECURE, so other window flags are untouched. With
        // flags 0 the bit is cleared, so turning protection off takes effect on the next resume.
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_SECURE);

        PrayerMateApplication pmApp = (PrayerMateApplication) getApplication();
        // wasInBackground is read before the transition timer is stopped below.
        if (pmApp.wasInBackground) {
            pmApp.onRestoreFromBackground();
        }


        pmApp.stopActivityTransitionTimer();

        AppCompatActivity context = this;

        // Subclasses can opt out by overriding shouldCheckPasscodeOnResume. The check is also
        // skipped while isGettingPasscode reports true.
        if (PrayerMateApplication.needsPasscodeValidation() && !PrayerMateApplication.isGettingPasscode()) {
            if (shouldCheckPasscodeOnResume()) {
                MainActivity.checkPasscode(context);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        PrayerMateApplication pmApp = (PrayerMateApplication) getApplication();
        pmApp.startActivityTransitionTimer();
    }

    protected void enableTitleBackButton() {
        PMActivityHelper.enableTitleBackButton(this);
    }

    /**
     * Returning false leaves out the with_home menu and falls back to the superclass in
     * onCreateOptionsMenu.
     */
    protected boolean hasHomeButton() {
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasHomeButton()) {
            getMenuInflater().inflate(R.menu.with_home, menu);
            return true;
        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the task.
     * The "home" extra is set to true for MainActivity to read.
     */
    protected void launchHome() {
        Intent i = new Intent(this, MainActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("home", true);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Default handling of the action bar up arrow; subclasses override it to do something other
     * than finish.
     */
    protected void onBackButtonPressed() {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // android.R.id.home is the action bar up arrow and action_home comes from the with_home
        // menu. Any other id returns false so the platform keeps dispatching it.
        if (itemId == android.R.id.home) {
            onBackButtonPressed();
            return true;
        } else if (itemId != R.id.action_home) {
            return false;
        }
        launchHome();
        return true;
    }


    protected SyncManager getSyncManager() {
        PrayerMateApplication app = (PrayerMateApplication) this.getApplication();
        return (app != null) ? app.getSyncManager() : null;
    }

    public Boolean shouldCheckPasscodeOnResume() {
        return true;
    }

    public PrayerMateApplication getPrayerMateApplication() {
        return (PrayerMateApplication) getApplication();
    }

    /**
     * A null title or message leaves that part of the dialog unset.
     */
    public void showSpinner(String title, String message) {
        mProgressDlg = new ProgressDialog(this);
        if (title != null) {
            mProgressDlg.setTitle(title);
        }
        if (message != null)
            mProgressDlg.setMessage(message);
        mProgressDlg.show();
    }

    public void hideSpinner() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }


    /**
     * The cast throws ClassCastException unless the application's sync manager is a
     * FirebaseManager.
     */
    protected FirebaseManager getFirebaseManager() {
        return (FirebaseManager) getPrayerMateApplication().getSyncManager();
    }
}
