/*
 * Builds the session preview screen from the fragment's arguments: `getListItems` turns
 * `subject_ids` into rows for a `RowsAdapter2`, and the count, "prayed already", custom-session
 * and notice views are set from the same bundle. `refresh` repeats that whole setup against a
 * given view, so `onCreateView` and later callers share one path. While resumed, a local broadcast
 * receiver stores a remote-session bundle in `mRemoteSession`, and each refresh reapplies it to
 * show or hide a clickable remote-session label. Each row carries its own click and context-menu
 * listeners. A chosen menu entry is mapped back to a subject through `getSubjectAtPosition`, which
 * must skip missing subjects the same way `getListItems` does. The custom-session button opens a
 * category picker, and its result relaunches `MainActivity` with the chosen category ids.
 */
package net.dravodex.prayermate.slides;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.File;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.MainScrollView;
import net.dravodex.prayermate.MainSwipeRefreshLayout;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.onboarding.CoachMarksManager;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.CategorySettingsActivity;
import net.dravodex.prayermate.settings.CustomSessionActivity;
import net.dravodex.prayermate.settings.SubjectSettingsActivity;

/**
 * The 'Coming up' screen in the sequence.
 */
public class OverviewFragment extends PrayerSlideFragment {
    /**
     * Item ids for the row context menu built in `showItemHelp`. `onContextItemSelected` only
     * tells `kListPriorityInfo` apart (it opens category settings); the other two both open
     * subject settings.
     */
    static final int kPriorityInfo = 1;
    static final int kSchedulingModeInfo = 2;
    static final int kListPriorityInfo = 3;
    /**
     * Request code for the category picker started from this fragment, matched in
     * `onActivityResult`.
     */
    static final int SELECT_CATEGORY_FOR_CUSTOM_SESSION = 55;

    private ListView itemsListView;
    protected RowsAdapter2 mAdapter;

    /**
     * Extras of the last remote-session broadcast, kept so that every `refresh` can reapply the
     * panel after the views are rebuilt. It stays null until a broadcast arrives.
     */
    protected Bundle mRemoteSession;

    /**
     * Read from default shared preferences on each `setupNotice` call, defaulting to false.
     */
    private boolean isFirstPrayerSession;

    // ======= Remote session functions ===========

    @Override
    public void onResume() {
        // The registration is paired with the unregister in `onPause`, so broadcasts are only
        // handled while the fragment is resumed. RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to it.
        super.onResume();
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "net.dravodex.prayermate.updateRemoteSession".
        ContextCompat.registerReceiver(getContext(), mMessageReceiver, new IntentFilter("net.dravodex.prayermate.updateRemoteSession"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    /**
     * Unregistering may throw IllegalArgumentException if registration did not take place, which
     * is why it is caught.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (IllegalArgumentException x) {
            // Ignore: the receiver was not registered.
        }
    }

    // Our handler for received Intents.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        // Replaces the stored session with the whole extras bundle and reconfigures the current
        // view at once. `configureForRemoteSession` shows the panel only if the bundle holds
        // "items".
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            Log.v("pm", "Broadcast received " +intent.getAction());
            Bundle data = intent.getExtras();
            mRemoteSession = data;
            configureForRemoteSession(getView(), mRemoteSession);
        }
    };

    // ========= END remote session functions =========

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated first. Every later lookup in this method reads views from `view`,
        // because `getView()` is still null here.
        Log.v("pm", "Overview fragment onCreateView "+this);

        View view = inflater.inflate(R.layout.overview_fragment, container, false);

        // A null result means a standard session. A non-null list, even an empty one, marks a
        // custom session.
        List<Category> customSession = findRestrictedCategories(getArguments());
        boolean isCustom = (customSession != null);
        setIsCustomSession(view, isCustom);

        itemsListView = (ListView)view.findViewById(R.id.upcoming_items);
        // The adapter gets an initial list here. `refresh(view)` below clears it and fills it
        // again from the same arguments.
        mAdapter = new RowsAdapter2(getActivity(), getListItems());

        itemsListView.setAdapter(mAdapter);
        // Registering the list lets a long press call `onCreateContextMenu` with the row position
        // in an AdapterContextMenuInfo.
        registerForContextMenu(itemsListView);
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        onListItemClick(itemsListView, view, i, l);
                    }
                });

        // Handle the settings when the activity is refreshed
        refresh(view);

        // Apply the user's font size.
        TextView tv = (TextView) view.findViewById(R.id.item_count_label);
        // Only the count label gets the user font size. The title below uses the separate title
        // size and typeface.
        tv.setTextSize(((MainActivity)getActivity()).getFontSize());

        final MainActivity mainActivity = (MainActivity) getActivity();

        // Title text.
        tv = (TextView) view.findViewById(R.id.coming_text);
        // The same title is set again in `refresh`, but only the text; the typeface and size are
        // applied here alone.
        tv.setText(getResources().getString(isCustom ? R.string.Custom_session_title : R.string.Coming_up_title_Standard));
        tv.setTypeface(PrayerMateApplication.fancyTypeface);
        tv.setTextSize(mainActivity.getTitleFontSize());

        // The subtitle lists the custom categories in a custom session and shows today's date
        // otherwise, the same choice `refresh` makes.
        tv = (TextView) view.findViewById(R.id.session_date_text);
        if (isCustom) {
            tv.setText(getCustomSessionSubtitle(customSession));
        } else {
            tv.setText(getSessionDateLabel());
        }

        // Help button clicks go through the static `MainActivity` singleton rather than this
        // fragment's activity.
        View tb = view.findViewById(R.id.overview_help_button);
        tb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                MainActivity.mainActivitySingleton.overviewhelp(v);
            }
        });

        MainScrollView mainScrollView = (MainScrollView)view.findViewById(R.id.cardscroller);
        // The refresher is looked up in the activity's layout, not this fragment's. If either view
        // is missing, the scroll listener is simply not wired.
        MainSwipeRefreshLayout refresher = (MainSwipeRefreshLayout)getActivity().findViewById(R.id.refresher);
        if (mainScrollView != null && refresher != null) {
            mainScrollView.setScrollViewListener(refresher);
        }

        setupNotice(view);

        return view;
    }

    /**
     * May run many times, once from `onCreateView` and once per `refresh`, so it resets the notice
     * text before building it. Worked cases with the threshold of 8 subjects: a first session with
     * 10 subjects shows only the explanation; a later session with 5 subjects shows only the "not
     * much to pray for" text and the add button; a later session with 10 subjects hides the
     * notice.
     */
    private void setupNotice(View view) {

        // We show a first time user message on the overview screen if this is the first prayer session.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing preference counts as not the first session.
        isFirstPrayerSession = sp.getBoolean("isFirstPrayerSession", false);

        final MainActivity mainActivity = (MainActivity) getActivity();
        TextView tv = (TextView) view.findViewById(R.id.onboarding_notice_text);

        // You can add more text notices, just separate by two empty lines.
        tv.setText("");
        // Only this case and the few-subjects case make the notice visible. Neither sets it back
        // to gone, which is left to the check at the end of the method.
        if (isFirstPrayerSession) {
            tv.setText(getString(R.string.Session_explanation));
            view.findViewById(R.id.few_items_notice).setVisibility(View.VISIBLE);
        }

        // The subject count is read fresh each call, so adding subjects and refreshing can hide
        // the button.
        if (Subject.getCount(getContext()) < 8) {
            view.findViewById(R.id.add_more_subjects_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.addSubject();
                }
            });

            view.findViewById(R.id.add_more_subjects_button).setVisibility(View.VISIBLE);

            // Joins the two messages with a blank line when the first-session text is already
            // present.
            if (tv.getText().length() > 0) { // Goes on a new paragraph
                tv.setText(tv.getText() + "\n\n" + getString(R.string.You_dont_have_much_to_pray_for));
            } else {
                tv.setText(getString(R.string.You_dont_have_much_to_pray_for));
            }

            view.findViewById(R.id.few_items_notice).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.add_more_subjects_button).setVisibility(View.GONE);
        }

        // Don't disturb existing users with message about adding things to pray for, unless it is their first session.
        if (Subject.getCount(getContext()) >= 8 && isFirstPrayerSession == false) {
            view.findViewById(R.id.few_items_notice).setVisibility(View.GONE);
        }

    }

    /**
     * Resolves "restricted_category_ids" from the arguments into categories. Ids that
     * `Category.getCategory` cannot resolve are dropped, so three ids with one missing give a list
     * of two. The result is null only when the key is absent.
     */
    private List<Category> findRestrictedCategories(Bundle args) {
        if (args!=null && args.containsKey("restricted_category_ids")) {
            long[] category_ids = args.getLongArray("restricted_category_ids");
            List<Category> customCategories = new ArrayList<>();
            for (long id : category_ids) {
                Category c = Category.getCategory(id);
                if (c != null) {
                    customCategories.add(c);
                }
            }
            return customCategories;
        }
        return null;
    }

    String getSessionDateLabel() {
        // Uses the default locale, giving the full weekday name, the day number without padding,
        // and the full month name.
        DateFormat sdf = new SimpleDateFormat("EEEE, d MMMM");
        // Not cached, so the label always shows the current date.
        return sdf.format(new Date());
    }

    /**
     * Uses the fragment's current view and does nothing before the view exists or after it is
     * gone.
     */
    public void refresh()
    {
        refresh(getView());
    }

    /**
     * `itemsListView` is set only in `onCreateView`, so the guard also skips calls made before the
     * view is created.
     */
    public void refresh(View view)
    {
        if (view == null || itemsListView == null) return;

        Bundle b = getArguments();
        // With no arguments, an empty bundle makes every count read as 0 and every flag false.
        if (b == null) b = new Bundle();

        // Focus is turned off while the adapter contents are replaced and turned back on
        // afterwards.
        itemsListView.setFocusable(false);

        List<Category> customSession = findRestrictedCategories(b);
        boolean isCustom = (customSession != null);

        TextView tv = (TextView) view.findViewById(R.id.session_date_text);
        if (isCustom) {
            tv.setText(getCustomSessionSubtitle(customSession));
        } else {
            tv.setText(getSessionDateLabel());
        }

        // Update the list items
        mAdapter.clear();
        mAdapter.addAllItems(getListItems());
        mAdapter.notifyDataSetChanged();
        itemsListView.setFocusable(true);

        // Update the item count labels, if they're set.
        int count = b.getInt("session_size", 0);
        int eligibleCount = b.getInt("potential_session_size", 0);

        TextView itemCountLabel = ((TextView)view.findViewById(R.id.item_count_label));
        TextView eligibleItemCountLabel = ((TextView)view.findViewById(R.id.eligible_item_count_label));
        if (count > 0) {
            if (count != 1) {
                itemCountLabel.setText(count + " " + getString(R.string.Card_count_plural));
            } else {
                itemCountLabel.setText(count + " " + getString(R.string.Card_count_singular));
            }
            itemCountLabel.setVisibility(View.VISIBLE);


            if (eligibleCount == 0) {
                // We are just showing the current count, without a total.
                eligibleItemCountLabel.setVisibility(View.GONE);
            } else {
                // We are showing the eligible count too.
                if (eligibleCount == 1) {
                    eligibleItemCountLabel.setText(getString(R.string.Card_count_singular_with_total, eligibleCount));
                } else {
                    eligibleItemCountLabel.setText(getString(R.string.Card_count_plural_with_total, eligibleCount));
                }
                eligibleItemCountLabel.setVisibility(View.VISIBLE);
            }
        } else {
            itemCountLabel.setVisibility(View.GONE);
            eligibleItemCountLabel.setVisibility(View.GONE);
        }

        if (b.getBoolean("has_prayed_already")) {
            view.findViewById(R.id.prayed_already_text).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.prayed_already_text).setVisibility(View.GONE);
        }

        // Only the text is reset here; the typeface and size set in `onCreateView` are kept.
        tv = (TextView) view.findViewById(R.id.coming_text);
        tv.setText(getResources().getString(isCustom ? R.string.Custom_session_title : R.string.Coming_up_title_Standard));

        setupNotice(view); // Need to repeat this, since we track number subjects etc. in it, and counts might change.
        setIsCustomSession(view, isCustom);


        // Reapplies the stored remote-session bundle so the panel survives a rebuild. With no
        // broadcast received, it hides the label.
        configureForRemoteSession(view, mRemoteSession);

    }


    /**
     * Returns two coach marks in display order, the title and then the count buttons. It returns
     * an empty array when there is no view to target.
     */
    @Override
    public CoachMarksManager.CoachMarks[] getCoachMarks() {
        View view = getView();
        if (view == null) {
            // Robustness.
            return new CoachMarksManager.CoachMarks[0];
        }

        MainActivity mainActivity = (MainActivity) getActivity();

        return new CoachMarksManager.CoachMarks[]{

                new CoachMarksManager.CoachMarks()
                        .setTitle(mainActivity.getString(R.string.Onboarding_menu_upcoming_subjects_title))
                        .setDescription(mainActivity.getString(R.string.Onboarding_menu_upcoming_subjects_body))
                        .setTarget(new ViewTarget(view.findViewById(R.id.coming_text)).setMaxRadius(150)),

                new CoachMarksManager.CoachMarks()
                        .setTitle(mainActivity.getString(R.string.Onboarding_menu_plus_minus_buttons_title))
                        .setDescription(mainActivity.getString(R.string.Onboarding_menu_plus_minus_buttons_body))
                        .setTarget(new ViewTarget(view.findViewById(R.id.item_count_buttons)))

        };
    }

    /**
     * Reads the broadcast values once and captures them in the click listener. "prayed" defaults
     * to an empty array and "current" to null when absent; a missing "items" would read as 0, but
     * the caller only calls this when "items" is present.
     */
    private void showRemoteSessionPanel(View view, Bundle remoteSession) {
        final long count = remoteSession.getLong("items");
        final long[] prayed_ids = remoteSession.containsKey("prayed") ? remoteSession.getLongArray("prayed") : new long[0];
        final Long current = remoteSession.containsKey("current") ? remoteSession.getLong("current") : null;

        TextView remoteSessionLabel = view.findViewById(R.id.remote_session_label);

        // Clicking the label tells the main activity to restore the remote session.
        remoteSessionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).restoreRemoteSession(count, prayed_ids, current);
                // The label hides itself after handing the session to the activity, so one panel
                // restores the session only once until a later refresh or broadcast shows it
                // again.
                hideRemoteSessionPanel(view);
            }
        });

        remoteSessionLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the label from the bundle alone. A null bundle or one without "items" hides
     * it.
     */
    protected void configureForRemoteSession(View view, Bundle remoteSession) {
        if (remoteSession != null && remoteSession.containsKey("items")) {
            showRemoteSessionPanel(view, remoteSession);
        } else {
            hideRemoteSessionPanel(view);
        }
    }


    private void hideRemoteSessionPanel(View view) {
        TextView remoteSessionLabel = view.findViewById(R.id.remote_session_label);
        remoteSessionLabel.setVisibility(View.GONE);
    }


    /**
     * Builds one row per resolvable subject in "subject_ids", in array order. When both session
     * sizes are 0 or less, it returns a single placeholder row with no listeners. When the sizes
     * are positive but "subject_ids" is absent, the list is empty.
     */
    private ArrayList<Item2> getListItems()
    {
        ArrayList<Item2> items = new ArrayList<>();
        Bundle args = getArguments();
        if (args == null) args = new Bundle();
        // These are the same two counts `refresh` uses for its labels, so the placeholder and the
        // hidden count label go together.
        int count = args.getInt("session_size", 0);
        int eligibleCount = args.getInt("potential_session_size", 0);

        Set<Category> categories = new HashSet<Category>();

        if (count <= 0 && eligibleCount<=0)
        {
            // If we have no items,
            items.add(new Item2("To get started, add some things to pray for. Try the + button at the top of the screen", items.size(), Item2.EditItemType.UpcomingItem));
        }
        else
        {
            if (args!=null && args.containsKey("subject_ids")) {
                long[] subject_ids = args.getLongArray("subject_ids");
                // Subjects listed in "prayed_subject_ids" are collected into a set for the overlay
                // check below. When the key is absent, the array is empty and no row gets the
                // overlay.
                long[] prayed_ids = new long[] {};
                if (args.containsKey("prayed_subject_ids")) {
                    prayed_ids = args.getLongArray("prayed_subject_ids");
                }
                Set<Long> prayed_ids_set = new HashSet<Long>();
                for(int i=0; i<prayed_ids.length; i++) {
                    prayed_ids_set.add(prayed_ids[i]);
                }
                for(int i=0; i<subject_ids.length; i++) {
                    long id = subject_ids[i];

                    // Each subject is loaded one at a time. `getSubjectAtPosition` repeats this
                    // lookup and skip, so menu positions line up with rows.
                    Subject s = Subject.getSubject(getContext(), id);
                    if (s == null) {
                        // Unknown subjects are skipped.
                        continue;
                    }
                    categories.add(s.getCategory());
                    String itemName = "(Unknown)";
                    if (s != null) {
                        // A subject's feed name, when present, is shown in place of the subject's
                        // own name.
                        if (s.getFeed() != null && s.getFeed().getName() != null) {
                            itemName = s.getFeed().getName();
                        } else {
                            itemName = s.getName();
                        }
                    }
                    // The position passed is the count of rows added so far. With ids [7, 9, 12]
                    // and 9 unresolvable, the rows for 7 and 12 get positions 0 and 1.
                    final Item2 item = new Item2(itemName, items.size(), Item2.EditItemType.UpcomingItem);

                    // Configure the icon accordingly
                    if (s!=null) {
                        configureItemImage(item, s);
                    }

                    // Tapping the row icon opens the row's context menu, which
                    // `onCreateContextMenu` builds through `createContextMenu`.
                    item.onImageButtonClicked = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int position, View view) {
                            Log.v("pm", "Help icon on coming up item " + id);
                            view.showContextMenu();
                        }
                    };


                    final long itemId = id; // temp var to get into onClick blocks etc.

                    // The menu is built per subject id, not per position, so it stays correct
                    // however rows were skipped.
                    item.createContextMenu = new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            showItemHelp(itemId, menu, menuInfo);
                        }
                    };

                    // The prayed subjects get a done overlay, and every other row is reset to an
                    // empty overlay name.
                    if (prayed_ids_set.contains(itemId)) {
                        // This session was a remote one, and item has already been prayed.
                        item.iconOverlayName = "ic_done_black_24dp";
                    } else {
                        item.iconOverlayName = "";
                    }

                    // A tap on the row body asks the activity to jump to that subject's card,
                    // called through `onListItemClick`.
                    item.onClick = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int position, View view) {
                            Log.v("pm", "You clicked on coming up item " + itemId);
                            ((MainActivity) getActivity()).jumpToCard(itemId);
                        }
                    };

                    items.add(item);
                }
            }

        }

        return items;
    }

    /**
     * Appends category names while the text is still under 30 characters. After that, it adds a
     * count of the rest and stops. For "Family", "Friends", "Mission partners", "Work" and
     * "Church", the text is 15 characters after two names, and 34 after the third (15 + 2 + 17).
     * The fourth turn then appends the remaining count, 5 − 3 = 2. The check happens before
     * appending, so the text can pass 30 characters, and an empty list gives an empty string.
     */
    private String getCustomSessionSubtitle(List<Category> customCategories) {
        // Build a subtitle showing which categories are involved
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Category c : customCategories) {
            if (builder.length() < 30) {
                if (builder.length() > 0)
                    builder.append(", ");
                builder.append(c.getName());
                i++;
            } else {
                // Too long to display fully
                builder.append(" ");
                builder.append(getString(R.string.Onboarding_other_feeds_count, customCategories.size() - i));
                break;
            }
        }

        return builder.toString();
    }

    /**
     * Picks a row icon in this order: the last subject photo if its file exists; the category's
     * first photo as a packaged drawable or an existing file; the type drawable; or a share or
     * list drawable when the category has no photos. If the subject photo's file is gone, the
     * category fallback applies. If the category is null, the icon fields are left unchanged.
     */
    public void configureItemImage(Item2 item, Subject subject) {

        String uri = null;
        Category c = null;
        List<String> subjectPhotos = subject.getPhotoPaths();

        // We are going to prefer to show the last subject photo.
        if (subjectPhotos.size() > 0) {
            // The newest photo is taken to be the last entry in the list.
            uri = subjectPhotos.get(subjectPhotos.size() - 1);
            File f = new File(uri);
            if (f.exists()) {
                item.iconUri = Uri.fromFile(f);
                item.iconType = Item2.IconType.URI;
                return;
            }
        }

        // Default to category if no subject photos exist
        if (subject != null) {
            c = subject.getCategory();
        }

        if (c != null) {
            // Fallback to whatever the category offers
            List<String> photos = c.getPhotoPaths();

            if (photos.size() > 0) {
                uri = photos.get(0);

                // Check if it is a default photo
                if (uri.startsWith("android.resource://")) {
                    Uri u = Uri.parse(uri);
                    // Pick out the matching element in the mini resources
                    item.iconName = u.getLastPathSegment();
                    if (item.iconName.startsWith("default_cat_image_")) {
                        item.iconName = item.iconName.replaceFirst("default_cat_image_", "mini_cat_image_");
                    }
                    item.iconType = Item2.IconType.Drawable;

                    Log.v("ListIndexFragment", "Drawable rounded icon " + item.iconName);
                } else {
                    // Show the type icon
                    item.iconName = "add_page_list";
                    item.iconType = Item2.IconType.Drawable;

                    Log.v("ListIndexFragment", "Custom icon " + item.iconName);

                    // Must be a photo
                    File f = new File(uri);
                    if (f.exists()) {
                        item.iconUri = Uri.fromFile(f);
                        item.iconType = Item2.IconType.URI;
                        Log.v("ListIndexFragment", "URI rounded icon " + item.iconUri);
                    } else {
                        Log.v("ListIndexFragment", "missing URI rounded icon " + item.iconUri);
                        // Photo is supposedly there, but is gone; keep the type icon.
                    }
                }
                // Keep the icon's original colours.
                item.hasOriginalIconColours = true;
            } else {
                // The category has no photo.

                // We just tag with a category icon to show this subject is part of a list.
                if (subject.getCategory().isSharedList()) {
                    item.iconName = "mini_cat_image_share";
                } else {
                    item.iconName = "add_page_list";
                }

                item.iconType = Item2.IconType.Drawable;
                // Keep the icon's original colours.
                item.hasOriginalIconColours = true;
            }


        }
    }

    /**
     * Builds the menu header and entries for one subject. Clearing first leaves only this
     * subject's entries. Each entry's order is the current menu size, so entries appear in the
     * order they are added, and the subject-level entries come first. An unresolvable subject
     * leaves the menu empty.
     */
    void showItemHelp(long subjectId, ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
        // Clear existing
        menu.clear();

        Subject s = Subject.getSubject(getActivity(), subjectId);
        if (s != null) {
            menu.setHeaderTitle(s.getName());

            Category c = s.getCategory();

            String dow = formatSubjectSchedule(s);

            // The priority text is found by resource name, "Subj_settings_Priority_level_"
            // followed by the subject's numeric level.
            menu.add(0, kPriorityInfo, menu.size(), getString(R.string.Subj_settings_Priority) + ": " + getString(getResources().getIdentifier("Subj_settings_Priority_level_" + s.getPriorityLevel(), "string", getContext().getPackageName())));
            String label = getString(R.string.Subj_settings_Scheduling_mode) + ": " + dow;

            menu.add(0, kSchedulingModeInfo, menu.size(), label);

            // The list-limit entry appears only when the category has a manual limit. A negative
            // limit reads as the lowercased "all" string, and any other value reads as the number.
            if (c.getManualSessionLimit() != null) {
                String limitLabel = (c.getManualSessionLimit() < 0) ? getString(R.string.Cat_settings_Manual_limit_All).toLowerCase() : String.valueOf(c.getManualSessionLimit());
                // Selecting this opens the parent category settings.
                menu.add(0, kListPriorityInfo, menu.size(), getString(R.string.Scheduling_info_List_limit, limitLabel, c.getName()));
            }
        }
    }

    /**
     * Formats the schedule by mode: 0 gives a fixed string, 1 gives short weekday names, 2 gives
     * locale-formatted dates, 3 gives days of the month, and any other mode gives null. Modes 2
     * and 3 give an empty string when there are no entries.
     */
    String formatSubjectSchedule(Subject s) {
        String label = "";
        if (s.getSchedulingMode() == 0) {
            label = getString(R.string.scheduling_mode_0);
        } else if (s.getSchedulingMode() == 1) {
            // `getWeekdays()` is indexed by Calendar day constants, where index 1 is Sunday and
            // index 0 is unused. That is why bit i maps to `weekdays[i+1]`.
            String[] weekdays = new DateFormatSymbols().getWeekdays();

            // Show all weekdays it is scheduled for
            for(int i=0; i<7; i++) {
                // Worked example: a mask of 34 has bits 1 and 5 set. Those map to `weekdays[2]`
                // and `weekdays[6]`, which in English gives "Mo, Fr". The first two characters are
                // taken whatever the locale.
                if ((s.getDayOfTheWeekMask() & 1 << i) > 0) {
                    if (label.length() > 0) label += ", ";
                    label += weekdays[i+1].substring(0,2); // Short weekday names i.e., Mo, Th etc.
                }
            }
        } else if (s.getSchedulingMode() == 2) {
            ArrayList<Date> dates = s.getDateSchedules(getActivity());
            if (dates.size()>0) {
                // Format each date according to user's locale
                java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getActivity().getApplicationContext());
                for (Date d : dates) {
                    if (label.length() > 0) label += ", ";
                    label+=df.format(d);
                }
            }
        } else if (s.getSchedulingMode() == 3) {
            // Day of the month(s)
            for(Integer day : s.getDayOfMonthSchedules(getActivity())) {
                if (label.length()>0) label+=", ";
                label+=day;
            }
        } else {
            label = null;
        }
        return label;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.v("ps", "onCreateContextMenu");

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Item2 item = mAdapter.getItem(info.position);

        if (item == null || item.createContextMenu == null) {
            Log.v("pm", "Unknown row");
        } else {
            item.createContextMenu.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /*
     Handle clicks against context menu for coming up rows
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections reach every fragment in the activity. Only the slide whose view
        // is current handles them; the others pass them to the superclass.
        if (((SubjectContainer)getActivity()).getCurrentSlideView() != getView()) {
            // Not this slide, so pass on.
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (info!=null) {
            // The row position counts only subject_ids that still exist, as the rows do. A position
            // past the last such subject gives null, and the selection is passed on.
            Subject s = getSubjectAtPosition(info.position);
            if (s!=null) {
                // Only the list-limit entry opens category settings. The priority and scheduling
                // entries both open the subject's settings.
                if (item.getItemId() == kListPriorityInfo) {
                    showCategorySettings(s.getCategory());
                } else {
                    showSubjectSettings(s);
                }
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Started from the activity with request code 6, so the result goes to the activity's
     * `onActivityResult`, not this fragment's. The category id travels under "cid".
     */
    private void showCategorySettings(Category c) {
        // Edit this one
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("cid", c.getId());
        intent.setClass(getActivity(), CategorySettingsActivity.class);
        intent.putExtras(bundle);

        getActivity().startActivityForResult(intent, 6);
    }

    /**
     * Like `showCategorySettings`, started from the activity with request code 6, passing the
     * subject id under "sid".
     */
    private void showSubjectSettings(Subject s) {
        // Edit this one
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("sid", s.getId());
        intent.setClass(getActivity(), SubjectSettingsActivity.class);
        intent.putExtras(bundle);

        getActivity().startActivityForResult(intent, 6);
    }

    /**
     * Maps a row position back to a subject by walking "subject_ids" and skipping ids that do not
     * resolve, exactly as `getListItems` does. It returns null when the position is past the last
     * resolvable subject or there are no ids.
     */
    private Subject getSubjectAtPosition(int position) {
        Bundle args = getArguments();
        if (args!=null && args.containsKey("subject_ids")) {
            long[] subject_ids = args.getLongArray("subject_ids");
            int row = 0;
            for (long id : subject_ids) {
                Subject s = Subject.getSubject(getContext(), id);
                if (s == null) continue;
                if (row == position) return s;
                row++;
            }
        }
        return null;
    }


    /**
     * Forwards the tap to the row's own `onClick`. The placeholder row has none, so it only logs.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mAdapter != null) {
            Item2 item = mAdapter.getItem(position);
            if (item == null || item.onClick==null) {
                Log.v("pm", "unknown");
            } else {
                item.onClick.OnClick(position, v);
            }
        }
    }


    public void resetCustomSession()
    {
        // Delegates to the `MainActivity` singleton with true. The reset button shown by
        // `setIsCustomSession` in custom sessions calls this.
        MainActivity.mainActivitySingleton.resetSession(true);
    }

    /**
     * Logs an analytics event, then opens the category picker with options in its extras. The
     * picker is started from this fragment, so its result comes back to this fragment's
     * `onActivityResult` with `SELECT_CATEGORY_FOR_CUSTOM_SESSION`.
     */
    public void launchCustomSession()
    {
        getPrayerMateApplication().analyticsEvent("Custom_session");
        Intent intent = new Intent(getActivity(), CustomSessionActivity.class);
        Bundle args = new Bundle();
        args.putString("intro", getString(R.string.Custom_session_intro));
        args.putBoolean("allow_multiple_select", true);
        args.putBoolean("require_subject", true);
        args.putBoolean("disable_groups", false);
        args.putBoolean("allow_create", false);
        args.putBoolean("default_select_all", false);
        intent.putExtras(args);
        startActivityForResult(intent, SELECT_CATEGORY_FOR_CUSTOM_SESSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_CATEGORY_FOR_CUSTOM_SESSION:
                // Acts only on an OK result that carries a "cids" array. A cancel, no data or a
                // missing array does nothing. "scheduling_rules" defaults to false.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long[] cids = data.getLongArrayExtra("cids");
                    if (cids != null) {
                        launchSessionWithCategoryIds(cids, data.getBooleanExtra("scheduling_rules", false));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts `MainActivity` with a main/launcher intent, passing the chosen ids under
     * "category_ids" and the scheduling flag under "scheduling_rules".
     */
    private void launchSessionWithCategoryIds(long[] category_ids, boolean restrict_to_scheduled_dates)
    {
        Bundle args = new Bundle();
        args.putLongArray("category_ids", category_ids);
        args.putBoolean("scheduling_rules", restrict_to_scheduled_dates);

        // Launch the main activity with the custom session.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Switches the header between its two modes and sets click listeners again on each call, which
     * happens from `onCreateView` and every `refresh`. In custom mode the reset icon is tinted to
     * match the custom-session button's text colour.
     */
    private void setIsCustomSession(View v, boolean isCustom) {

        View customSessionContainer = v.findViewById(R.id.custom_session_container);
        final TextView customSessionButton = (TextView) v.findViewById(R.id.custom_session_button);
        ImageView resetButton = (ImageView) v.findViewById(R.id.reset_session);
        if (isCustom) {
            resetButton.setVisibility(View.VISIBLE);
            resetButton.setColorFilter(customSessionButton.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);
            // Hide 'select manually' button when we are in manually selected mode
            customSessionContainer.setVisibility(View.GONE);

            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OverviewFragment.this.resetCustomSession();
                }
            });

        } else {
            // INVISIBLE, unlike GONE, keeps the reset icon's space in the layout, so the header
            // does not shift between modes.
            resetButton.setVisibility(View.INVISIBLE);
            customSessionContainer.setVisibility(View.VISIBLE);
            customSessionButton.setText(getString(R.string.Launch_custom_session));
            customSessionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OverviewFragment.this.launchCustomSession();
                }
            });
        }
    }

    @Override
    public String getOnboardingStepName() {
        // A fixed key identifying this slide's onboarding step.
        return "comingUpSlide";
    }
}
