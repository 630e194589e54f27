package net.dravodex.prayermate.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions for sizes given in layouts as dp.
 */
public class PMMathHelper {

    /**
     * Converts density-independent pixels to screen pixels. Example: 50 dp on a 320 dpi screen
     * (density 2.0) gives 100 px. The result is not rounded, so callers cast it as they need.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
