/*
 * Binds the fragment_add_something_to_pray_for layout, a LinearLayout root holding one required
 * TextView. inflate builds the layout detached and then calls bind. bind either returns the
 * binding or throws naming the missing ID.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class FragmentAddSomethingToPrayForBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView addSomethingToPrayFor;

    private FragmentAddSomethingToPrayForBinding(@NonNull LinearLayout rootView,
            @NonNull TextView addSomethingToPrayFor) {
        this.rootView = rootView;
        this.addSomethingToPrayFor = addSomethingToPrayFor;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAddSomethingToPrayForBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAddSomethingToPrayForBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and added to the parent only when attachToParent is
        // true. In that case the parent must not be null.
        View root = inflater.inflate(R.layout.fragment_add_something_to_pray_for, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAddSomethingToPrayForBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Only one view is required, so id can only name this view if the lookup fails.
            id = R.id.add_something_to_pray_for;
            TextView addSomethingToPrayFor = ViewBindings.findChildViewById(rootView, id);
            if (addSomethingToPrayFor == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new FragmentAddSomethingToPrayForBinding((LinearLayout) rootView,
                    addSomethingToPrayFor);
        }
        // Reached only when the single lookup fails. The message carries that ID's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
