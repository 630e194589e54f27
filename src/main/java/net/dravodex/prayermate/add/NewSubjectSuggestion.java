/*
 * An add-page suggestion that offers to create a new subject named after the trimmed search text,
 * shown with a plus icon and no image.
 */
package net.dravodex.prayermate.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import net.dravodex.prayermate.R;

public class NewSubjectSuggestion extends AddSuggestion {

    String subjectName;

    public NewSubjectSuggestion(String searchString) {
        // Trimmed once here, so "  x  " is stored as "x".
        subjectName = searchString.trim();
    }

    @Override
    String getTextToDisplay(Context context) {

        // Text that is empty after trimming, e.g. only spaces, falls back to the generic
        // create-new text; otherwise the name appears in curly quotes after the New_subject
        // string.
        if (subjectName.length() > 0) {
            return context.getString(R.string.New_subject) + " ‘" + subjectName + "’";
        } else {

            return context.getString(R.string.Create_a_new_subject);
        }
    }

    String getSubjectName() {
        return subjectName;
    }

    @Override
    Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.baseline_add_black_24dp);
    }

    @Override
    Uri getImageUri(Context context) {
        return null;
    }
}
