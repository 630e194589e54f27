package net.dravodex.prayermate.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.PMSecurityHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;

/**
 * Hosts the Flutter UI. The session host builds the FlutterCallbackHandler (it is the handler's
 * PrayerSessionProvider) and stores it in flutterCallbackHandler before starting this activity;
 * configureFlutterEngine then answers the Dart side's "PrayerMateChannel/get" calls through it.
 * Other screens send messages to the Dart side through the same static handler.
 *
 * The activity also does what the handler asks of it by broadcast: immersive mode on and off
 * (IMMERSIVE_FLUTTER) and the passcode settings (PINCODE_SETTINGS_FLUTTER). It keeps the latest
 * session broadcast by RemoteSessionManager in mRemoteSession, for the handler's
 * restoreRemoteSession. Like the app's other screens it blocks screenshots and asks for the
 * passcode when the app comes back from the background.
 */
public class PMFlutterActivity extends FlutterActivity {

    public static FlutterCallbackHandler flutterCallbackHandler;

    /**
     * Another device's session ("items", "prayed", "current"), or null when there is none.
     */
    public static Bundle mRemoteSession;

    /**
     * Passcode request codes, as AdvancedActivity uses them: 25 choose a new passcode, 26 confirm
     * it, 28 enter the current one before changing it, 29 the change-or-remove menu.
     */
    private static final int CHOOSE_PASSCODE = 25;
    private static final int CONFIRM_PASSCODE = 26;
    private static final int CHECK_PASSCODE_BEFORE_EDIT = 28;
    private static final int EDIT_PASSCODE = 29;

    private PMSecurityHelper mSecurityHelper;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.IMMERSIVE_FLUTTER.equals(action)) {
                setImmersiveMode(intent.getBooleanExtra("immersive", false));
            } else if (Constants.PINCODE_SETTINGS_FLUTTER.equals(action)) {
                if (intent.getBooleanExtra("addNew", false)) {
                    choosePasscode(null);
                } else {
                    mSecurityHelper.launchPasscodeChecker(PMFlutterActivity.this, getString(R.string.Passcode_enter_passcode_title), null, true, CHECK_PASSCODE_BEFORE_EDIT);
                }
            } else if (Constants.UPDATE_REMOTE_SESSION_INTENT.equals(action)) {
                mRemoteSession = intent.getExtras();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSecurityHelper = new PMSecurityHelper(getApplicationContext());
        super.onCreate(savedInstanceState);
        getPrayerMateApplication().onActivityCreate(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.IMMERSIVE_FLUTTER);
        filter.addAction(Constants.PINCODE_SETTINGS_FLUTTER);
        filter.addAction(Constants.UPDATE_REMOTE_SESSION_INTENT);
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        if (flutterCallbackHandler != null) {
            flutterCallbackHandler.setupMethodChannel(flutterEngine);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getPrayerMateApplication().onActivityStart(this);
    }

    /**
     * The same steps as PMActivity.onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int flags = mSecurityHelper.isPasscodeProtected() ? WindowManager.LayoutParams.FLAG_SECURE : 0;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_SECURE);

        PrayerMateApplication app = getPrayerMateApplication();
        if (app.wasInBackground) {
            app.onRestoreFromBackground();
        }
        app.stopActivityTransitionTimer();

        if (PrayerMateApplication.needsPasscodeValidation() && !PrayerMateApplication.isGettingPasscode()
                && mSecurityHelper.isPasscodeProtected()) {
            mSecurityHelper.launchPasscodeChecker(this, getString(R.string.Passcode_enter_passcode_title), null, true, Constants.ENTER_PASSCODE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPrayerMateApplication().startActivityTransitionTimer();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private PrayerMateApplication getPrayerMateApplication() {
        return (PrayerMateApplication) getApplication();
    }

    /**
     * Immersive hides the status and navigation bars; a swipe from the edge shows them for a
     * moment.
     */
    private void setImmersiveMode(boolean immersive) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (immersive) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    private void choosePasscode(String errorMessage) {
        mSecurityHelper.launchPasscodeChecker(this, getString(R.string.Passcode_replace_passcode_message), errorMessage, false, CHOOSE_PASSCODE);
    }

    /**
     * The choose, confirm, change and remove steps of AdvancedActivity, for the Flutter settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bundle extras = data.getExtras();

        switch (requestCode) {
            case CHOOSE_PASSCODE: {
                String passcode = extras.getString("passcode");
                mSecurityHelper.setCandidate(passcode);
                if (passcode != null) {
                    mSecurityHelper.launchPasscodeChecker(this, getString(R.string.Passcode_confirm_passcode_title), null, false, CONFIRM_PASSCODE);
                }
                break;
            }
            case CONFIRM_PASSCODE: {
                String passcode = extras.getString("passcode");
                if (passcode != null && passcode.equals(mSecurityHelper.getCandidate())) {
                    mSecurityHelper.setPasscode(passcode);
                    Toast.makeText(getApplicationContext(), getString(R.string.passcode_set), Toast.LENGTH_SHORT).show();
                } else {
                    choosePasscode(getString(R.string.Passcode_confirm_passcode_error));
                }
                break;
            }
            case CHECK_PASSCODE_BEFORE_EDIT: {
                Intent intent = new Intent(this, EditPasscodeActivity.class);
                startActivityForResult(intent, EDIT_PASSCODE);
                break;
            }
            case EDIT_PASSCODE: {
                if (extras.getBoolean("change")) {
                    choosePasscode(null);
                } else if (extras.getBoolean("remove")) {
                    mSecurityHelper.setPasscode(null);
                    Toast.makeText(getApplicationContext(), getString(R.string.passcode_removed), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }
}
