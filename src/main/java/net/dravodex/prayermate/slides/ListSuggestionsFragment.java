/*
 * Hosts a child list of suggested prayer lists, offering only suggestions whose display name does
 * not match an existing visible category. The outer fragment inflates a container and replaces its
 * content with a new ListItemsFragment. That child loads suggestions from OnboardingUtils, turns
 * each remaining one into an Item2 row in a RowsAdapter2, and runs the row's click handler. The
 * handler asks the hosting ListsOverviewActivity to add the chosen list.
 */
package net.dravodex.prayermate.slides;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.util.NestedListView;

public class ListSuggestionsFragment extends Fragment {

    public ListSuggestionsFragment() {
    }

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.list_suggestions_fragment, container, false);


        // A new child is committed on every onCreateView and replaces any fragment already in
        // all_list_fragment, so recreating the view never stacks two lists.
        ListItemsFragment llf = new ListItemsFragment();
        llf.setArguments(new Bundle());
        FragmentManager manager = this.getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.all_list_fragment, llf);
        ft.commit();


        return rootView;
    }

    public static class ListItemsFragment extends androidx.fragment.app.ListFragment {

        protected RowsAdapter2 mAdapter;
        /**
         * Suggestion entries. GetItems reads index 0 as the code used to look up the display name,
         * and index 1 as the value passed to addNewSuggestedList, so each entry needs at least two
         * strings.
         */
        ArrayList<ArrayList<String>> mSuggestions;

        public ListItemsFragment() {
        }

        public View onCreateView(final LayoutInflater inflater, ViewGroup containter, Bundle savedInstanceState) {

            Bundle args = this.getArguments();


            View mScrollableChild = inflater.inflate(R.layout.listview_activity, containter, false);

            final float scale = this.getResources().getDisplayMetrics().density;
            // Converts 16 dp to pixels with rounding. For example, at density 2.0 this gives
            // (int)(32 + 0.5) = 32 px, and at density 1.5 it gives (int)24.5 = 24 px. The bottom
            // padding is three times that, so 96 px at density 2.0, and the divider height is the
            // same 16 dp.
            int margin = (int) (16 * scale + 0.5f);
            mScrollableChild.setPadding(margin, margin, margin, margin * 3);

            NestedListView v = (NestedListView) mScrollableChild;
            v.setDividerHeight(margin);

            if (Build.VERSION.SDK_INT > 23) {
                v.setVerticalFadingEdgeEnabled(true);
            } else {
                v.setVerticalFadingEdgeEnabled(false);
            }

            // Suggestions are loaded before GetItems, which iterates mSuggestions and needs it
            // set.
            mSuggestions = OnboardingUtils.getSuggestedLists(this.getContext());

            List<Item2> rows = GetItems();
            mAdapter = new RowsAdapter2(getActivity(), rows);
            setListAdapter(mAdapter);

            v.setVerticalScrollBarEnabled(false);
            return mScrollableChild;
        }

        protected void refreshAdapter() {
            // Rebuilds the rows in place from the current categories and suggestions. It needs
            // onCreateView to have run first, since it uses mAdapter.
            mAdapter.clear();
            mAdapter.addAllItems(GetItems());
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListItemClick(final ListView l, View v, int position, long id) {
            Item2 item = mAdapter.getItem(position);
            // Rows without a click handler ignore taps.
            if (item.onClick != null) {
                item.onClick.OnClick(position, v);
            }
        }

        private void populateItemWithImage(Item2 item, String iconName) {
            // An android.resource URI is stored as a drawable name, taken from its last path
            // segment. Any other string is treated as a file path and used only if that file
            // exists. Otherwise no icon is set, yet hasOriginalIconColours is still set to true.
            if (iconName.startsWith("android.resource://")) {
                item.iconName = Uri.parse(iconName).getLastPathSegment();
                item.iconType = Item2.IconType.Drawable;
                Log.v("ListIndexFragment", "Drawable rounded icon " + item.iconName);
            } else {
                File iconFile = new File(iconName);
                if (iconFile.exists()) {
                    item.iconUri = Uri.fromFile(iconFile);
                    item.iconType = Item2.IconType.URI;
                    Log.v("ListIndexFragment", "URI rounded icon " + item.iconUri);
                } else {
                    Log.v("ListIndexFragment", "missing URI rounded icon " + item.iconUri);
                }
            }
            item.hasOriginalIconColours = true;
        }

        private List<Item2> GetItems() {

            ArrayList<Item2> data = new ArrayList<>();

            final ArrayList<Category> categories = new ArrayList<>(Category.getVisibleCategories());

            // Despite the variable name, this holds category names, and suggestions are matched by
            // their resolved display name. For example, a suggestion whose code maps to "Family"
            // is skipped if a visible category is already named "Family".
            ArrayList<String> addedCodes = new ArrayList<>();
            for (final Category cat : categories) {
                addedCodes.add(cat.getName());
            }

            for (final ArrayList<String> suggestion : mSuggestions) {
                String item = suggestion.get(0);
                String listName = OnboardingUtils.getListNameFromCode(item, getContext());
                if (!addedCodes.contains(listName)) {
                    // data.size() gives each added row a position that counts only the rows shown,
                    // with no gaps for skipped suggestions.
                    Item2 li = new Item2(listName, data.size(), Item2.EditItemType.ListSuggestionItem);
                    li.onClick = new Item2.OnItemClickedListener() {
                        public void OnClick(int position, View view) {
                            ((ListsOverviewActivity) getActivity()).addNewSuggestedList(view, suggestion.get(1));
                        }
                    };
                    data.add(li);

                }
            }
            return data;
        }

        protected String getLabelForCategory(Category category) {
            String name = category.getName();
            // A null name becomes an empty string so the formatting and concatenation below never
            // see null.
            if (null == name) {
                name = "";
            }
            // Only shared lists are decorated. A pending one gets " - " plus the pending-approval
            // title, and one with unprayed subjects also gets a space and a circle. For example, a
            // pending shared list "Church" with 2 unprayed subjects is labelled "Church - <pending
            // title> ⚪".
            if (category.isSharedList()) {
                if (category.getPendingApproval()) {
                    name = String.format("%s - %s", name, getString(R.string.Join_shared_list_pending_title));
                }
                int unprayedCount = SharedListManager.countUnprayedSubjectsInGroup(category);
                if (unprayedCount > 0) {
                    name = name + " " + "⚪";
                }
            }
            return name;
        }
    }
}
