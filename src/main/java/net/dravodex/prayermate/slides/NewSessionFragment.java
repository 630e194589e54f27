/*
 * Builds the slide shown at the end of a prayer session, where the user can repeat the same
 * session from its start or ask for a new one. Each choice logs an analytics event first and then
 * hands off to the running main activity through its static singleton.
 */
package net.dravodex.prayermate.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;

public class NewSessionFragment extends PrayerSlideFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false for attachToRoot leaves attaching to the fragment framework, which adds
        // the returned view itself.
        View fragmentView = inflater.inflate(R.layout.new_session_fragment, container, false);
        TextView sectionLabel = (TextView) fragmentView.findViewById(R.id.section_label);
        // Only the heading gets the application-wide decorative typeface.
        sectionLabel.setTypeface(PrayerMateApplication.fancyTypeface);

        fragmentView.findViewById(R.id.back_to_start_label).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The event is logged before the navigation call below.
                MainActivity.mainActivitySingleton.getPrayerMateApplication().analyticsEvent("Repeat_same_session");
                MainActivity.mainActivitySingleton.goBackToStart(view);
            }
        });

        fragmentView.findViewById(R.id.new_session_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.mainActivitySingleton.getPrayerMateApplication().analyticsEvent("Request_new_session");
                // The clicked view is passed on unchanged to the activity's handler.
                MainActivity.mainActivitySingleton.requestNewSession(view);
            }
        });

        return fragmentView;
    }


}
