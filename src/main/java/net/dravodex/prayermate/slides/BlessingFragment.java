/*
 * Shows the blessing slide. It inflates the blessing layout, gives the section label the
 * application's shared fancy typeface, and returns the view for the fragment to display.
 */
package net.dravodex.prayermate.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;

public class BlessingFragment extends PrayerSlideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.blessing_fragment, container, false);

        TextView summaryText = (TextView) rootView.findViewById(R.id.section_label);
        summaryText.setTypeface(PrayerMateApplication.fancyTypeface);

        return rootView;
    }
}
