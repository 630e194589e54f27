/*
 * Shows a sign-in prompt card in the decorative typeface. Its text is fixed at construction from
 * the given reason, and the only thing exposed afterwards is a click listener on that text.
 */
package net.dravodex.prayermate.slides.subject.viewholders;

import android.view.View;
import android.widget.TextView;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;

public class SignInCardViewHolder extends SubjectViewHolder {

    // Data Types...

    public enum SignInReason {

        kNoneRequired,
        kGroups,
        kSecureFeeds
    }


    // Instance Variables...

    private TextView mTextView;


    // Life Cycle...

    public SignInCardViewHolder(View view, SignInReason reason) {

        super(view);

        // Get the required views...

        mTextView = view.findViewById(R.id.add_something_to_pray_for);

        // Set the font...

        mTextView.setTypeface(PrayerMateApplication.fancyTypeface);

        // Set the text...

        if (reason == SignInReason.kGroups) {

            mTextView.setText(view.getResources().getString(R.string.Sign_in_to_view_groups));
        } else {

            mTextView.setText(view.getResources().getString(R.string.Sign_in_to_view_secure_feed));
        }
    }


    // Setters...

    public void setOnClickListenerForTextView(View.OnClickListener listener) {

        mTextView.setOnClickListener(listener);
    }
}
