/*
 * Gives typed, non-null access to the views of the feedback layout. inflate builds the layout
 * without attaching it, adds it to the parent only on request, and hands the root to bind. bind
 * looks up each required child by ID and builds the binding, or throws naming the first ID it
 * could not find. The root is a RelativeLayout and is exposed twice: through getRoot and as
 * feedbackPanel.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class FeedbackBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView creditsText;

    @NonNull
    public final RelativeLayout feedbackPanel;

    @NonNull
    public final TextView feedbackText;

    @NonNull
    public final TextView followText;

    @NonNull
    public final TextView getHelpText;

    @NonNull
    public final TextView joinText;

    @NonNull
    public final TextView patronageText;

    @NonNull
    public final TextView rateText;

    @NonNull
    public final TextView sectionLabel;

    @NonNull
    public final TextView shareAppText;

    private FeedbackBinding(@NonNull RelativeLayout rootView, @NonNull TextView creditsText,
            @NonNull RelativeLayout feedbackPanel, @NonNull TextView feedbackText,
            @NonNull TextView followText, @NonNull TextView getHelpText, @NonNull TextView joinText,
            @NonNull TextView patronageText, @NonNull TextView rateText,
            @NonNull TextView sectionLabel, @NonNull TextView shareAppText) {
        this.rootView = rootView;
        this.creditsText = creditsText;
        this.feedbackPanel = feedbackPanel;
        this.feedbackText = feedbackText;
        this.followText = followText;
        this.getHelpText = getHelpText;
        this.joinText = joinText;
        this.patronageText = patronageText;
        this.rateText = rateText;
        this.sectionLabel = sectionLabel;
        this.shareAppText = shareAppText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so no parent supplies layout parameters
        // to the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToRoot false, so the returned view is the
        // layout root rather than the parent. Attaching is done separately, and attachToParent
        // true requires a non-null parent.
        View root = inflater.inflate(R.layout.feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FeedbackBinding bind(@NonNull View rootView) {
        // id always holds the ID currently being looked up, so after a break it names the missing
        // view in the message.
        int id;
        // Each failed lookup breaks out of this labelled block and skips construction, landing on
        // the throw below. Lookups run in order, so only the first missing ID is reported.
        missingId: {
            id = R.id.credits_text;
            TextView creditsText = ViewBindings.findChildViewById(rootView, id);
            if (creditsText == null) {
                break missingId;
            }

            // The root view itself is the feedback panel.
            RelativeLayout feedbackPanel = (RelativeLayout) rootView;

            id = R.id.feedback_text;
            TextView feedbackText = ViewBindings.findChildViewById(rootView, id);
            if (feedbackText == null) {
                break missingId;
            }

            id = R.id.follow_text;
            TextView followText = ViewBindings.findChildViewById(rootView, id);
            if (followText == null) {
                break missingId;
            }

            id = R.id.get_help_text;
            TextView getHelpText = ViewBindings.findChildViewById(rootView, id);
            if (getHelpText == null) {
                break missingId;
            }

            id = R.id.join_text;
            TextView joinText = ViewBindings.findChildViewById(rootView, id);
            if (joinText == null) {
                break missingId;
            }

            id = R.id.patronage_text;
            TextView patronageText = ViewBindings.findChildViewById(rootView, id);
            if (patronageText == null) {
                break missingId;
            }

            id = R.id.rate_text;
            TextView rateText = ViewBindings.findChildViewById(rootView, id);
            if (rateText == null) {
                break missingId;
            }

            id = R.id.section_label;
            TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
            if (sectionLabel == null) {
                break missingId;
            }

            id = R.id.share_app_text;
            TextView shareAppText = ViewBindings.findChildViewById(rootView, id);
            if (shareAppText == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout here, so a root of any other type throws
            // ClassCastException instead of a missing-view error.
            return new FeedbackBinding((RelativeLayout) rootView, creditsText, feedbackPanel,
                    feedbackText, followText, getHelpText, joinText, patronageText, rateText,
                    sectionLabel, shareAppText);
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
