/*
 * Binds the fragment_archived_card layout, whose ConstraintLayout root holds a card, two line
 * views, a spot view and three text fields. inflate builds the layout detached and then calls
 * bind. bind looks up all seven children by ID in a fixed order and builds the binding, or throws
 * naming the first ID not found.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class FragmentArchivedCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CardView cardView;

    /**
     * Held only as a plain View, so callers get no more specific type for it.
     */
    @NonNull
    public final View lineBottom;

    @NonNull
    public final View lineTop;

    @NonNull
    public final TextView prayedCounter;

    /**
     * Also held as a plain View, like lineTop and lineBottom.
     */
    @NonNull
    public final View spot;

    @NonNull
    public final TextView textLabel;

    @NonNull
    public final TextView timestamp;

    private FragmentArchivedCardBinding(@NonNull ConstraintLayout rootView,
            @NonNull CardView cardView, @NonNull View lineBottom, @NonNull View lineTop,
            @NonNull TextView prayedCounter, @NonNull View spot, @NonNull TextView textLabel,
            @NonNull TextView timestamp) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.lineBottom = lineBottom;
        this.lineTop = lineTop;
        this.prayedCounter = prayedCounter;
        this.spot = spot;
        this.textLabel = textLabel;
        this.timestamp = timestamp;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentArchivedCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentArchivedCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated detached, so the returned view is the layout root. attachToParent true
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_archived_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentArchivedCardBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id first, so a break leaves id naming exactly the view that was
        // missing.
        missingId: {
            id = R.id.card_view;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.line_bottom;
            // Looked up as a plain View, so any view type with this ID is accepted.
            View lineBottom = ViewBindings.findChildViewById(rootView, id);
            if (lineBottom == null) {
                break missingId;
            }

            id = R.id.line_top;
            View lineTop = ViewBindings.findChildViewById(rootView, id);
            if (lineTop == null) {
                break missingId;
            }

            id = R.id.prayed_counter;
            TextView prayedCounter = ViewBindings.findChildViewById(rootView, id);
            if (prayedCounter == null) {
                break missingId;
            }

            id = R.id.spot;
            View spot = ViewBindings.findChildViewById(rootView, id);
            if (spot == null) {
                break missingId;
            }

            id = R.id.text_label;
            TextView textLabel = ViewBindings.findChildViewById(rootView, id);
            if (textLabel == null) {
                break missingId;
            }

            id = R.id.timestamp;
            TextView timestamp = ViewBindings.findChildViewById(rootView, id);
            if (timestamp == null) {
                break missingId;
            }

            // Runs only after all seven lookups succeed. The root must be a ConstraintLayout for
            // the cast.
            return new FragmentArchivedCardBinding((ConstraintLayout) rootView, cardView, lineBottom,
                    lineTop, prayedCounter, spot, textLabel, timestamp);
        }
        // Reports the first missing view by its resource name through a NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
