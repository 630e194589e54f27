/*
 * A fixed add-page suggestion that invites the user to take suggestions from their contacts; it
 * has a contact-phone icon, fixed text and no image URI.
 */
package net.dravodex.prayermate.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import net.dravodex.prayermate.R;

public class SearchContactsSuggestion extends AddSuggestion {

    @Override
    String getTextToDisplay(Context context) {
        return context.getString(R.string.Get_suggestions_from_your_contacts);
    }

    @Override
    Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.outline_contact_phone_black_24dp);
    }

    @Override
    Uri getImageUri(Context context) {
        return null;
    }
}
