/*
 * Holds the single text view of the card that invites adding something new and gives it the
 * decorative typeface once, at construction; callers supply the text and the click handler
 * afterwards.
 */
package net.dravodex.prayermate.slides.subject.viewholders;

import android.view.View;
import android.widget.TextView;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;

public class AddNewCardViewHolder extends SubjectViewHolder {

    // Instance Variables...

    private TextView mTextView;


    // Life Cycle...

    public AddNewCardViewHolder(View view) {

        super(view);

        // Get the required subviews...

        mTextView = view.findViewById(R.id.add_something_to_pray_for);

        // Set the fonts...

        mTextView.setTypeface(PrayerMateApplication.fancyTypeface);
    }


    // Setters...

    public void setFormattedAddNewCardText(String text) {

        // The text is shown exactly as given; nothing is formatted here.
        mTextView.setText(text);
    }

    public void setOnClickListenerForTextView(View.OnClickListener listener) {

        mTextView.setOnClickListener(listener);
    }
}
