/*
 * Base type whose subclasses supply an image URI, an icon drawable and display text for a given
 * Context.
 */
package net.dravodex.prayermate.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class AddSuggestion {
    abstract Uri getImageUri(Context context);
    abstract Drawable getIcon(Context context);
    abstract String getTextToDisplay(Context context);
}
