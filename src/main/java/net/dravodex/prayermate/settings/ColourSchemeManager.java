package net.dravodex.prayermate.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.R;

/**
 * The colour schemes of Constants (orange, dark, classic, mixed) and the theme each one uses. The
 * choice is kept in the default preferences under "colour_scheme", which the Flutter side also
 * reads. Classic and mixed are patron-only; callers check patronage before selecting them.
 */
public class ColourSchemeManager {

    private static final String COLOUR_SCHEME_KEY = "colour_scheme";

    /**
     * The stored scheme. A missing or unknown value gives DEFAULT_COLOUR_SCHEME.
     */
    public static int getColourScheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int scheme = prefs.getInt(COLOUR_SCHEME_KEY, Constants.DEFAULT_COLOUR_SCHEME);
        if (scheme < Constants.COLOUR_SCHEME_ORANGE || scheme > Constants.COLOUR_SCHEME_MIXED) {
            return Constants.DEFAULT_COLOUR_SCHEME;
        }
        return scheme;
    }

    /**
     * The theme style for the stored scheme, for setTheme before super.onCreate.
     */
    public static int selectedThemeId(Context context) {
        switch (getColourScheme(context)) {
            case Constants.COLOUR_SCHEME_DARK:
                return R.style.AppTheme_Dark;
            case Constants.COLOUR_SCHEME_CLASSIC:
                return R.style.AppTheme_Classic;
            case Constants.COLOUR_SCHEME_MIXED:
                return R.style.AppTheme_Mixed;
            case Constants.COLOUR_SCHEME_ORANGE:
            default:
                return R.style.AppTheme;
        }
    }

    public static String getColourSchemeName(Context context, int colourScheme) {
        switch (colourScheme) {
            case Constants.COLOUR_SCHEME_DARK:
                return context.getString(R.string.Colour_Scheme_Dark);
            case Constants.COLOUR_SCHEME_CLASSIC:
                return context.getString(R.string.Colour_Scheme_Classic);
            case Constants.COLOUR_SCHEME_MIXED:
                return context.getString(R.string.Colour_Scheme_Mixed);
            case Constants.COLOUR_SCHEME_ORANGE:
            default:
                return context.getString(R.string.Colour_Scheme_Orange);
        }
    }

    /**
     * Orange and dark are free; dark is also picked automatically for night mode.
     */
    public static boolean isPaidScheme(int colourScheme) {
        return colourScheme == Constants.COLOUR_SCHEME_CLASSIC || colourScheme == Constants.COLOUR_SCHEME_MIXED;
    }

    /**
     * Stores the scheme. Screens pick it up the next time they are created; with recreateActivity
     * set, the given activity is recreated at once so the user sees the change. Selecting the
     * scheme already stored does nothing.
     */
    public static void selectColourScheme(Activity activity, int colourScheme, boolean recreateActivity) {
        if (colourScheme == getColourScheme(activity)) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putInt(COLOUR_SCHEME_KEY, colourScheme).commit();
        if (recreateActivity) {
            activity.recreate();
        }
    }
}
