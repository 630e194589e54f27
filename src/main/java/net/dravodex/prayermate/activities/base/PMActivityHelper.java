/*
 * Static helpers shared by the base activities. They pass create and start events to the
 * application, turn on the up arrow and pick a colour scheme from the system night mode.
 */
package net.dravodex.prayermate.activities.base;

import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.settings.ColourSchemeManager;

public class PMActivityHelper {
    public static void onCreate(AppCompatActivity activity) {
        PrayerMateApplication app = (PrayerMateApplication) activity.getApplication();
        app.onActivityCreate(activity);
    }

    public static void enableTitleBackButton(AppCompatActivity activity) {
        // Activities without a support action bar are left unchanged instead of failing.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    public static void onStart(AppCompatActivity activity) {

        PrayerMateApplication app = (PrayerMateApplication) activity.getApplication();
        app.onActivityStart(activity);
        PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
    }

    public static void updateStatusBarStatus(AppCompatActivity activity) {
    }

    public static void updateTheme(AppCompatActivity activity) {
        Log.d("pm", "Updating theme");
        // Only the night bits of uiMode are compared. Night yes selects scheme 1 and night no
        // selects scheme 0. An undefined night mode matches neither case, so the scheme stays as
        // it was.
        switch (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                ColourSchemeManager.selectColourScheme(activity, 1, false);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                ColourSchemeManager.selectColourScheme(activity, 0, false);
                break;

        }
    }
}
