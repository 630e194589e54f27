/*
 * Binds the fragment_all_contacts layout: a search field, a list, a loading panel and a
 * QuickScroll widget from the quickscroll library, all inside a RelativeLayout root. inflate
 * builds the layout detached and then calls bind. bind finds all four views by ID in order and
 * throws for the first one missing.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.andraskindler.quickscroll.QuickScroll;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class FragmentAllContactsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final EditText editSearch;

    @NonNull
    public final ListView listview;

    /**
     * Typed as a RelativeLayout, so it is a container view rather than a progress widget.
     */
    @NonNull
    public final RelativeLayout progressBar;

    /**
     * QuickScroll comes from com.andraskindler.quickscroll and is looked up like any other child
     * view.
     */
    @NonNull
    public final QuickScroll quickscroll;

    private FragmentAllContactsBinding(@NonNull RelativeLayout rootView,
            @NonNull EditText editSearch, @NonNull ListView listview,
            @NonNull RelativeLayout progressBar, @NonNull QuickScroll quickscroll) {
        this.rootView = rootView;
        this.editSearch = editSearch;
        this.listview = listview;
        this.progressBar = progressBar;
        this.quickscroll = quickscroll;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAllContactsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAllContactsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and added to the parent only when asked, which requires
        // a non-null parent.
        View root = inflater.inflate(R.layout.fragment_all_contacts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAllContactsBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order. A null result breaks out with id naming that view, so later
        // views are not checked.
        missingId: {
            id = R.id.edit_search;
            EditText editSearch = ViewBindings.findChildViewById(rootView, id);
            if (editSearch == null) {
                break missingId;
            }

            id = R.id.listview;
            ListView listview = ViewBindings.findChildViewById(rootView, id);
            if (listview == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.quickscroll;
            QuickScroll quickscroll = ViewBindings.findChildViewById(rootView, id);
            if (quickscroll == null) {
                break missingId;
            }

            // Reached only when all four views were found. The root must be a RelativeLayout.
            return new FragmentAllContactsBinding((RelativeLayout) rootView, editSearch, listview,
                    progressBar, quickscroll);
        }
        // Converts the first missing ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
