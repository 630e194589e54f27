/*
 * Acts as the process-wide application object. It stores itself in a static instance and sets up
 * crash reporting and analytics on creation, then runs one-time Firebase, watchdog and job setup
 * when the first activity calls onActivityCreate. Activities must call onActivityCreate before
 * onActivityStart, because the latter reads the Firebase support flag the former sets and builds
 * the sync manager from the lazily opened database session. Background/foreground changes are
 * detected with a 2-second timer that activities start and stop around transitions. Static flags
 * track whether the passcode screen must be shown.
 */
package net.dravodex.prayermate;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import dagger.hilt.android.HiltAndroidApp;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SecureFeedManager;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.feeds.PushNotificationManager;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.jobs.SyncFeedsJob;
import net.dravodex.prayermate.orm.DaoMaster;
import net.dravodex.prayermate.orm.DaoSession;
import net.dravodex.prayermate.orm.FeedBase;
import net.dravodex.prayermate.orm.ORMObject;

/**
 * Main Application class:
 * - Registers Parse initialisation
 * - Looks after the database session and sync manager global state
 */
@HiltAndroidApp
public class PrayerMateApplication extends Hilt_PrayerMateApplication {
    /**
     * Assigned in onCreate, so it is null until the platform has created the application.
     */
    public static PrayerMateApplication instance;


    /**
     * Stored in preferences under debugModeLevel by its constant name, which getDebugModeLevel
     * parses back with valueOf.
     */
    public enum DebugMode {
        Civilian,
        BetaTester,
        Developer
    }

    // Android analytics
    private static GoogleAnalytics sAnalytics;
    /**
     * Created on the first call to getDefaultTracker from sAnalytics, which onCreate must have set
     * first.
     */
    private static Tracker sTracker;

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    /**
     * Only built in onActivityStart when Firebase is supported and null otherwise, so every use
     * checks for null.
     */
    private FirebaseManager mSyncManager;
    private Account mAccount;
    private ContentResolver mResolver;
    /**
     * Guards the once-per-process work in onActivityStart; it is set true even when no sync
     * manager was built.
     */
    private boolean hasStarted = false;
    /**
     * Set after the first onActivityCreate so Firebase, watchdog and job setup run once per
     * process.
     */
    private boolean hasCreatedActivity = false;
    /**
     * Set true by the timer thread when no activity stopped the transition timer within the
     * window; cleared by stopActivityTransitionTimer.
     */
    public boolean wasInBackground;
    /**
     * Gap allowed between one activity stopping and the next starting before the app counts as
     * backgrounded.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * Stays false until configureFirebase runs, so calls made before the first activity is created
     * see Firebase as unsupported.
     */
    private boolean mFirebaseSupported;

    // Cached typefaces
    public static Typeface fancyTypeface;
    public static Typeface fancyTypefaceBold;
    public static Typeface titleTypeface;

    @Inject PlayBillingManager billingManager;

    private static boolean isGettingPasscode;

    /**
     * Starts true so the first check in a new process demands a passcode.
     */
    private static boolean needsPasscodeValidation = true;

    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Class name of the last started activity, reported to Crashlytics alongside the current one.
     */
    private String mPreviousActivity;

    /**
     * Loaded from the firstRun preference, which defaults to true on a fresh install.
     */
    private boolean mIsFirstRun = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v("pm", "PrayerMateApplication onCreate");

        PrayerMateApplication.instance = this;

        // Set up crash reporting etc...
        try {
            // If getInstance throws IllegalStateException, both steps are skipped and startup
            // carries on without crash reporting.
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            fc.setCrashlyticsCollectionEnabled(true);
            // Routes undeliverable RxJava errors to Crashlytics as recorded exceptions.
            RxJavaPlugins.setErrorHandler(fc::recordException);
        } catch (IllegalStateException e) {
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mIsFirstRun = prefs.getBoolean("firstRun", true);
        Log.v("pm", "PrayerMateApplication mIsFirstRun = " + mIsFirstRun);

        sAnalytics = GoogleAnalytics.getInstance(this);


        ORMObject.setApplication(this);

        PushNotificationManager.getPushNotificationManager().initialiseParse(this);
    }

    /**
     * Synchronized so concurrent first calls create a single shared tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    /**
     * Runs its setup only on the first call per process; configureFirebase here must precede
     * onActivityStart, which reads mFirebaseSupported.
     */
    public void onActivityCreate(Activity activity) {
        if (!hasCreatedActivity) {
            Log.v("pm", "onActivityCreate firstTime");
            initialiseCrashlytics();
            initialiseANRWatchdog();
            configureFirebase();
            initialiseFeedFetchJob();
            hasCreatedActivity = true;
        }
    }

    public void onActivityStart(Activity activity) {
        String className = activity.getClass().getName();

        // Record activity transitions in Crashlytics
        try {
            FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
            fc.setCustomKey("Current_activity", className);
            // The first activity in a process has no predecessor, so Previous_activity is only set
            // from the second start on.
            if (mPreviousActivity != null) {
                fc.setCustomKey("Previous_activity", mPreviousActivity);
            }
            mPreviousActivity = className;
        } catch (IllegalStateException e) {
        }

        // First activity start only: builds the sync manager against the session (opening the
        // database if needed), loads fonts and requests a sync.
        if (!hasStarted) {
            Log.v("pm", "onActivityStart");
            if (mFirebaseSupported) {
                // Initialise data, set up global accounts etc.
                mSyncManager = new FirebaseManager(this, this.getSession());
                ORMObject.setSyncManager(mSyncManager);
            }

            fancyTypeface = Typeface.createFromAsset(getAssets(), "fonts/Gudea-Regular.ttf");
            fancyTypefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Gudea-Bold.ttf");
            titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/Champagne & Limousines-Bold.ttf");

            hasStarted = true;

            try {
                // A SecurityException from the sync request is recorded rather than allowed to
                // abort the activity start.
                SyncAdapter.requestManualSync(this.getApplicationContext(), mAccount);
            } catch (SecurityException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Tell Google Analytics what's happening
        Tracker t = getDefaultTracker();
        // Every start, not just the first, is sent as a screen view named by the activity class.
        t.setScreenName(className);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Attaches device context to crash reports: the start time, whether the app is installed on
     * external storage, and the external storage state.
     */
    void initialiseCrashlytics() {
        FirebaseCrashlytics fc = FirebaseCrashlytics.getInstance();
        fc.setCustomKey("start_timestamp", new Date().toString());

        PackageManager packageManager = getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Masks the flags with FLAG_EXTERNAL_STORAGE; the result equals the flag only when
            // that bit is set.
            boolean externalSD = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            fc.setCustomKey("External_SD", externalSD);

            Log.v("pm", "Crashlytics External_SD " + externalSD);


            fc.setCustomKey("External_storage_state", Environment.getExternalStorageState());

            Log.v("pm", "Crashlytics external_storage_state " + Environment.getExternalStorageState());

        } catch (PackageManager.NameNotFoundException exception) {
            // Any failure to look up this app's own package is recorded, leaving both storage keys
            // unset.
            fc.recordException(exception);
        }
    }

    public boolean isFirebaseSupported() {
        return mFirebaseSupported;
    }

    public boolean isFirstRun() {
        return mIsFirstRun;
    }

    /**
     * Updates the in-memory flag immediately, while apply writes the preference asynchronously.
     */
    public void markFirstRunComplete() {
        mIsFirstRun = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("firstRun", mIsFirstRun);
        ed.apply();
    }

    public void markNotFirstPrayerSession() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("isFirstPrayerSession", false);
        ed.apply();
    }

    /**
     * Any Play services result other than SUCCESS, including update-required states, marks
     * Firebase unsupported.
     */
    protected void configureFirebase() {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        int result = instance.isGooglePlayServicesAvailable(this);
        switch (result) {
            case ConnectionResult.SUCCESS:
                mFirebaseSupported = true;
                break;
            default:
                mFirebaseSupported = false;
        }

        Log.v("Firebase", "Is Firebase supported? " + mFirebaseSupported);

        if (mFirebaseSupported) {
            // Firebase requires persistence to be set before the database is otherwise used; the
            // one-time gate in onActivityCreate keeps this to a single call.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            if (mFirebaseAnalytics == null) {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            }
            FeedBase.performSubscriptionAnalytics(this);

            // Set up remote config early on
            this.getFirebaseRemoteConfig();
        }
    }

    // May be null if Firebase is not supported on this device!
    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        // Returns null until configureFirebase has marked Firebase supported; the first call after
        // that configures the shared instance once.
        if (mFirebaseRemoteConfig == null && mFirebaseSupported) {
            // Set up remote configuration
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // A minimum fetch interval of 60*60 = 3600 seconds means fetches within an hour of the
            // last one use cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(60*60)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Read defaults from our xml file
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        }
        return mFirebaseRemoteConfig;
    }

    public DebugMode getDebugModeLevel() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String modeStr = settings.getString("debugModeLevel", DebugMode.Civilian.toString());
        // valueOf throws IllegalArgumentException if the stored string is not an exact constant
        // name.
        return DebugMode.valueOf(modeStr);
    }

    public void setDebugModeLevel(DebugMode level) {
        // Writes and notifies MainActivity only on an actual change; commit writes synchronously,
        // so the new level is stored before MainActivity reacts.
        if (level != getDebugModeLevel()) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = settings.edit();
            ed.putString("debugModeLevel", level.toString());
            ed.commit();
            MainActivity.onChangedDebugMode(level);
        }
    }

    public void analyticsEvent(String action, String label, Bundle data) {
        // Old Google analytics
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("event")
                .setAction(action)
                .setLabel(label)
                .build());

        // Modern Firebase analytics
        if(data == null && label != null && label.length() > 0) {
            // Builds a bundle only from a non-empty label when no data was given. For example,
            // analyticsEvent("share","menu") logs share with label=menu, while
            // analyticsEvent("share") logs a null bundle. A caller-supplied bundle is passed
            // unchanged, without the label.
            data = new Bundle();
            data.putString("label", label);
        }

        // Lazily creates the Firebase instance when an event arrives before configureFirebase
        // stored it.
        if(mFirebaseAnalytics == null && mFirebaseSupported) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        if(mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(action, data);
        }
    }

    public void analyticsEvent(String action, String label) {
        analyticsEvent(action, label, null);
    }

    public void analyticsEvent(String action) {
        analyticsEvent(action, "", null);
    }

    /**
     * Called when an activity leaves the foreground. If stopActivityTransitionTimer is not called
     * within 2000 ms, the task, running on the Timer thread, marks the app backgrounded and tells
     * the sync manager.
     */
    public void startActivityTransitionTimer() {
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                PrayerMateApplication.this.wasInBackground = true;
                if (mSyncManager != null) {
                    mSyncManager.onEnterBackground();
                }
            }
        };

        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Clears wasInBackground, so callers must read it before calling this to learn whether the app
     * had gone to the background.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackground = false;
    }

    /**
     * Forces passcode re-entry and resets the main session, then resumes the sync manager if one
     * exists.
     */
    public void onRestoreFromBackground() {
        PrayerMateApplication.setNeedsPasscodeValidation();
        MainActivity.invalidateMainSession();

        if (mSyncManager != null) {
            mSyncManager.onEnterForeground();
        }
    }

    /**
     * Replaces any existing master and session with ones opened through DBHelper's alternate
     * constructor.
     */
    public void initialiseDatabaseForUnitTests(Context context){
        DBHelper dbHelper = new DBHelper(context, true);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);

        mDaoSession = mDaoMaster.newSession();
    }

    /**
     * Opens the writable database with one retry after 600 ms. A second SQLiteException is
     * recorded, shown to the user, held for 2 seconds so the message can be read, then rethrown.
     * Existing master or session objects are kept.
     */
    private void initialiseDatabase(Context context) {
        DBHelper dbHelper = new DBHelper(context);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            // First retry
            SystemClock.sleep(600);
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException ee) {
                // Check for unknown SQLite errors and write to crashlytics
                try {
                    FirebaseCrashlytics.getInstance().recordException(ee);
                } catch (IllegalStateException eee) {
                }
                MainActivity.showHelpMessage(context, "Error loading database",
                        "There was an unknown error loading your data. Please email help@support.example with details of your device and Android version, and anything that you might have changed recently on your phone. Apologies for any inconvenience caused.");

                // Give user time to read the error message
                SystemClock.sleep(2000);

                throw (ee);
            }
        }

        if (mDaoMaster == null) {
            mDaoMaster = new DaoMaster(db);
        }

        if (mDaoSession == null) {
            mDaoSession = mDaoMaster.newSession();
        }
    }

    // Allow injection of a different session
    public void setSession(DaoMaster master, DaoSession session) {
        // A null session here makes the next getSession open the database again.
        mDaoMaster = master;
        mDaoSession = session;
    }

    /**
     * Opens the database lazily on first use, so the first caller bears the open cost and any
     * rethrown SQLiteException.
     */
    public DaoSession getSession() {
        if (mDaoSession == null) {
            initialiseDatabase(this);
        }
        return mDaoSession;
    }

    public SyncManager getSyncManager() {
        return mSyncManager;
    }

    /**
     * Passcode state is static and shared across all activities; onRestoreFromBackground calls
     * this on every return from the background.
     */
    public static void setNeedsPasscodeValidation() {
        needsPasscodeValidation = true;
    }

    public static void passCodeValidated() {
        needsPasscodeValidation = false;
    }

    public static boolean needsPasscodeValidation() {
        return needsPasscodeValidation;
    }

    public static void setIsGettingPasscode(boolean State) {
        isGettingPasscode = State;
    }

    public static boolean isGettingPasscode() {
        return isGettingPasscode;
    }

    public Account getSyncAccount() {
        return mAccount;
    }

    /**
     * Schedules the feed sync job and creates notification channels; onActivityCreate runs this
     * once per process.
     */
    protected void initialiseFeedFetchJob() {
        SyncFeedsJob.scheduleJob(true);

        new SecureFeedManager(this).createNotificationChannels();
    }

    /**
     * Starts the watchdog thread and records each reported ANRError in Crashlytics.
     */
    protected void initialiseANRWatchdog() {
        ANRWatchDog watchdog = new ANRWatchDog().setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                Log.v("ANR", "ANR Watchdog: " + error.toString());
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });
        watchdog.start();
    }
}
