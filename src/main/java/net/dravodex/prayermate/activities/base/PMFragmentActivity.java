/*
 * Base activity with the same lifecycle handling as PMActivity: the theme is set before creation,
 * and create and start are passed to the application. On resume it sets the screenshot flag and
 * may check the passcode, and on pause it starts the transition timer. It offers home and up menu
 * handling and a progress dialog, but no sync manager accessors.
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
import net.dravodex.prayermate.settings.ColourSchemeManager;

public class PMFragmentActivity extends AppCompatActivity {

    /**
     * Held between showSpinner and hideSpinner; null when no dialog is held.
     */
    protected ProgressDialog mProgressDlg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the views created there.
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

        // The mask changes only FLAG_SECURE; flags 0 clears it when passcode protection is off.
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_SECURE);


        PrayerMateApplication pmApp = (PrayerMateApplication) getApplication();
        // Read before the timer that onPause started is stopped.
        if (pmApp.wasInBackground) {
            pmApp.onRestoreFromBackground();
        }


        pmApp.stopActivityTransitionTimer();

        AppCompatActivity context = this;

        // There is no per-subclass opt-out here. The check runs whenever validation is needed and
        // isGettingPasscode is false.
        if (PrayerMateApplication.needsPasscodeValidation() && !PrayerMateApplication.isGettingPasscode()) {
            MainActivity.checkPasscode(context);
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
     * Return false to skip the with_home menu and use the superclass menu handling.
     */
    protected boolean hasHomeButton() {
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if( hasHomeButton()) {
            getMenuInflater().inflate(R.menu.with_home, menu);
            return true;
        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Brings MainActivity forward with the "home" extra set to true. CLEAR_TOP finishes the
     * activities above an existing MainActivity in the task.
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow finishes this activity directly, and action_home launches MainActivity.
        // Other ids return false so dispatch continues.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId != R.id.action_home) {
            return false;
        }
        launchHome();
        return true;
    }



    public PrayerMateApplication getPrayerMateApplication() {
        return (PrayerMateApplication) getApplication();
    }


    /**
     * A null title or message leaves that field of the dialog unset.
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
}
