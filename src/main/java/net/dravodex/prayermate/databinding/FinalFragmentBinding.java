/*
 * Gives typed, non-null access to the four required views of the final_fragment layout, whose root
 * is a ScrollView. inflate builds the layout detached, adds it to the parent only when asked, and
 * passes the root to bind. bind finds each view by ID in a fixed order and throws for the first
 * one missing.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class FinalFragmentBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout actionContainer;

    @NonNull
    public final ImageView actionReminderIcon;

    @NonNull
    public final TextView addSubjectsPrompt;

    @NonNull
    public final LinearLayout ctaContainer;

    private FinalFragmentBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout actionContainer, @NonNull ImageView actionReminderIcon,
            @NonNull TextView addSubjectsPrompt, @NonNull LinearLayout ctaContainer) {
        this.rootView = rootView;
        this.actionContainer = actionContainer;
        this.actionReminderIcon = actionReminderIcon;
        this.addSubjectsPrompt = addSubjectsPrompt;
        this.ctaContainer = ctaContainer;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FinalFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FinalFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated detached, so the returned view is the layout root. Passing
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.final_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FinalFragmentBinding bind(@NonNull View rootView) {
        int id;
        // Any lookup that returns null breaks here with id still set to that view's ID. Later
        // views are then not searched.
        missingId: {
            id = R.id.action_container;
            LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
            if (actionContainer == null) {
                break missingId;
            }

            id = R.id.action_reminder_icon;
            ImageView actionReminderIcon = ViewBindings.findChildViewById(rootView, id);
            if (actionReminderIcon == null) {
                break missingId;
            }

            id = R.id.add_subjects_prompt;
            TextView addSubjectsPrompt = ViewBindings.findChildViewById(rootView, id);
            if (addSubjectsPrompt == null) {
                break missingId;
            }

            id = R.id.cta_container;
            LinearLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
            if (ctaContainer == null) {
                break missingId;
            }

            // Succeeds only if all four lookups succeeded. The root must be a ScrollView or this
            // cast fails.
            return new FinalFragmentBinding((ScrollView) rootView, actionContainer,
                    actionReminderIcon, addSubjectsPrompt, ctaContainer);
        }
        // Builds the error text from the resource name of the first ID that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
