/*
 * Text view for prayer cards that behaves like the AppCompat text view, except that an
 * IndexOutOfBoundsException thrown during focus changes is caught and dropped.
 */
package net.dravodex.prayermate.slides;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PrayerCardTextView extends AppCompatTextView {
    public PrayerCardTextView(Context context) {
        this(context, null);
    }

    public PrayerCardTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PrayerCardTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Catching the exception ends the focus change quietly, and the view keeps whatever state
        // the base handler had set before it threw.
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        } catch(IndexOutOfBoundsException e) {
            return;
        }
    }
}
