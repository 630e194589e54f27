/*
 * Fragment that shows a single string, passed in as the "text" argument, in one label of its
 * inflated layout.
 */
package net.dravodex.prayermate.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.dravodex.prayermate.R;

public class TextSlideFragment extends Fragment {
    /**
     * Holds the most recently shown text and is set again on each onCreateView.
     */
    String mText;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.text_slide_fragment, container, false);
        // Arguments must be set before the view is created. A missing "text" key gives null, which
        // leaves the label empty.
        Bundle args = getArguments();
        mText = args.getString("text");
        ((TextView)rootView.findViewById(R.id.text_label)).setText(mText);
        return rootView;
    }
}
