/*
 * Shows the user's prayer lists as a horizontal pager: page 0 is an index, then one page per
 * visible Category, then a final suggestions page, all built by the inner SectionsPagerAdapter
 * from the shared mLists. initializeSession loads mLists once and creates the adapter.
 * refreshAdapter reloads mLists and rebinds the pager whenever a broadcast, a child activity
 * result, a new list or a shared-list callback says the lists changed. Each page change runs
 * pageSetup, which sets the prev/next buttons and onIndex, and onIndex decides which menu items
 * show. onCreate must run initializeSession before anything uses mSectionsPagerAdapter, and
 * broadcast receivers are live only between onResume and onPause.
 */
package net.dravodex.prayermate.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.List;
import java.util.Objects;

import net.dravodex.prayermate.MainSwipeRefreshLayout;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.RecentlyPrayedActivity;
import net.dravodex.prayermate.activities.SearchActivity;
import net.dravodex.prayermate.add.AddActivity;
import net.dravodex.prayermate.auth.GroupMembersFetcher;
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.slides.BlessingFragment;
import net.dravodex.prayermate.slides.ListFragment;
import net.dravodex.prayermate.slides.ListIndexFragment;
import net.dravodex.prayermate.slides.ListSuggestionsFragment;
import net.dravodex.prayermate.slides.PrayerModePager;
import net.dravodex.prayermate.slides.SubjectContainer;

public class ListsOverviewActivity extends Hilt_ListsOverviewActivity implements SubjectContainer {


    /**
     * Created in onCreate after initializeSession, so it is still null on that first
     * initializeSession call; that call only takes the branch that does not touch it.
     */
    public PrayerModePager mViewPager;
    private Menu menu;

    /**
     * Built lazily by initializeSession; a non-null value tells later calls to update the existing
     * pager instead of creating a new adapter.
     */
    SectionsPagerAdapter mSectionsPagerAdapter = null;
    /**
     * Visible categories in page order; list i sits on pager page i + 1 because page 0 is the
     * index.
     */
    List<Category> mLists;
    /**
     * Set false in onCreate when the activity opens on a specific list, so back exits at once
     * instead of first returning to page 0.
     */
    boolean mReturnToHomeOnBack = true;
    /**
     * Read from the "MainActivityState" preferences, default true, and checked in onActivityResult
     * to decide whether to offer the prayer snackbar.
     */
    private boolean needToHaveFirstPrayerSession = false;
    /**
     * True only while page 0 is shown; onCreateOptionsMenu uses it to show the index-only menu
     * items.
     */
    private boolean onIndex = true;
    /**
     * Lets the dots indicator be refreshed exactly once, on the first scroll event after creation.
     */
    private boolean firstRefresh = true;


    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }



    // Jumps to a list (or to the list to add to) when a broadcast is received
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "cid" extra selects a list page. An "add" extra selects an onboarding list's page
            // in onboarding mode, or the suggestions page otherwise.
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            if (extras.containsKey("cid")) {
                long categoryId = extras.getLong("cid");
                Log.v("pm", "Broadcast received " + action + " category ID " + categoryId);
                Category category = Category.getCategory(categoryId);
                // A null category also yields -1 here, because getItemPosition rejects anything
                // that is not a Category.
                int pageNum = mSectionsPagerAdapter.getItemPosition(category);
                if (pageNum >= 0) // negative when not found
                    mViewPager.setCurrentItem(pageNum, true);
            }else if(extras.containsKey("add")){
                // The else below belongs to this if, not to the inner one: in onboarding mode the
                // first list still onboarding is shown, and if none is, the page does not change.
                // Outside onboarding mode the suggestions page at mLists.size() + 1 is shown.
                if(OnboardingUtils.isOnboardingMode(context))
                    for(int i = 0; i < mLists.size(); i++){
                        if(OnboardingUtils.isListOnboarding(context, mLists.get(i).getId())){
                            mViewPager.setCurrentItem(i + 1);
                            return;
                        }
                    }
                else mViewPager.setCurrentItem(mLists.size() + 1);

            }
        }
    };

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "refreshLists" broadcast reloads the categories and rebinds the pager; the
            // intent's contents are ignored.
            refreshAdapter();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered not exported, so only broadcasts sent from inside this app reach these
        // receivers, and only while the activity is resumed.
        ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("net.dravodex.prayermate.jumpToList"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mRefreshReceiver, new IntentFilter("net.dravodex.prayermate.refreshLists"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume so neither receiver outlives the foreground
        // period.
        try {
            unregisterReceiver(mMessageReceiver);
        } catch (RuntimeException e) { // Receiver may not be registered
        }try {
            unregisterReceiver(mRefreshReceiver);
        } catch (RuntimeException e) { // Receiver may not be registered
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before setHalfScreenMode and setAdapter below, because it is what creates
        // mSectionsPagerAdapter.
        initializeSession();

        // In tablet landscape each page takes half the width, so two pages show side by side.
        if(this.getResources().getBoolean(R.bool.executing_in_tablet_land))
            mSectionsPagerAdapter.setHalfScreenMode(true);

        findViewById(R.id.bottom_nav).setVisibility(View.VISIBLE);
        mViewPager = findViewById(R.id.pager);

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Bind the viewpager indicator
        SpringDotsIndicator titleIndicator = findViewById(R.id.pager_title_strip);
        titleIndicator.setViewPager(mViewPager);

        findViewById(R.id.button_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
        findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
        // Runs once for the initial page, because onPageSelected only fires on later changes.
        pageSetup(mViewPager.getCurrentItem());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if(firstRefresh){
                    titleIndicator.refreshDots();
                    firstRefresh = false;
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Rebuilds the menu so onCreateOptionsMenu reapplies onIndex for the new page.
                invalidateOptionsMenu();
                pageSetup(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });


        // Make sure that pull to refresh is disabled on this screen.
        MainSwipeRefreshLayout refresher = findViewById(R.id.refresher);
        if (refresher != null) {
            refresher.setPadding(0, 0, 0, 0);
            refresher.setEnabled(false);
        }

        enableTitleBackButton();

        Bundle extras = getIntent().getExtras();

        // The presence of the "onboarding" key is enough; its value is not read.
        if(extras != null && extras.containsKey("onboarding"))
            showOnboardingNotice();

        if (extras != null && extras.containsKey("cid")) {
            // Jump to the specified list if this activity opened with an intent
            long categoryId = extras.getLong("cid");
            // Runs after setAdapter so the pager already has pages to move to.
            jumpToCategoryId(categoryId);
            mReturnToHomeOnBack = false;
        } else {
            mReturnToHomeOnBack = true;
        }

        this.needToHaveFirstPrayerSession = getSharedPreferences("MainActivityState", Context.MODE_PRIVATE).getBoolean("isFirstPrayerSession", true);

        // Added on every onCreate, with no tag, to the coordinator layout rather than to the
        // pager.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_coordinator_layout, new BlessingFragment(), null)
                .commit();

    }


    /**
     * Page 0 hides prev, the suggestions page (mLists.size() + 1) hides next, and any list page
     * shows both. For example, with 3 lists page 4 hides next.
     */
    private void pageSetup(int position) {
        if (position == 0) {
            hide(findViewById(R.id.button_prev));
            show(findViewById(R.id.button_next));
            this.onIndex = true;
        } else if (position == mLists.size() + 1) {
            show(findViewById(R.id.button_prev));
            hide(findViewById(R.id.button_next));
            this.onIndex = false;
        } else {
            show(findViewById(R.id.button_prev));
            show(findViewById(R.id.button_next));
            this.onIndex = false;
        }
    }

    void jumpToCategoryId(long categoryId) {
        // Starts at 1 to skip the index page; if no id matches, the current page is left as it is.
        int pageNum = 1;
        for (Category item : mLists) {
            if (item.getId() == categoryId) {
                mViewPager.setCurrentItem(pageNum);
                break;
            }
            pageNum++;
        }
    }

    void jumpToEndPage() {
        // Targets one past the last page index (count is mLists.size() + 2).
        mViewPager.setCurrentItem(mLists.size() + 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.all_lists_menu, menu);
        // These five items show only on the index page, following onIndex as last set by
        // pageSetup.
        menu.findItem(R.id.archive_option).setVisible(onIndex);
        menu.findItem(R.id.search_option).setVisible(onIndex);
        menu.findItem(R.id.reorder_option).setVisible(onIndex);
        menu.findItem(R.id.books_option).setVisible(onIndex);
        menu.findItem(R.id.recently_prayed_option).setVisible(onIndex);
        this.menu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Analytics events are sent only for the archive and recently-prayed items.
        switch (item.getItemId()) {
            case R.id.archive_option:
                getPrayerMateApplication().analyticsEvent("Open_archive");
                showArchive(this);
                return true;
            case R.id.recently_prayed_option:
                getPrayerMateApplication().analyticsEvent("Open_recently_prayed");
                showRecentlyPrayed(this);
                return true;
            case R.id.books_option:
                showBooks(this);
                return true;
            case R.id.search_option:
                showSearch(this);
                return true;
            case R.id.reorder_option:
                reorderLists();
                return true;
            case android.R.id.home:
                goBackBehaviour();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shared by the action-bar home button and the system back button.
     */
    private void goBackBehaviour(){
        // go to first page if not already there, or exit
        if (mViewPager.getCurrentItem() > 0 && mReturnToHomeOnBack) {
            // If the pager throws while moving to page 0, the exception is reported to Crashlytics
            // and the activity closes instead of crashing.
            try {
                mViewPager.setCurrentItem(0, true);
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                finish();
            }
        } else {
            finish();
        }
    }

    protected void refreshAdapter() {
        // Reloads before initializeSession, which would otherwise keep the old non-null mLists.
        mLists = Category.getVisibleCategories();
        initializeSession();
    }

    //subject setup
    @Override
    public void initializeSession() {
        // First call creates the adapter; later calls, which need mViewPager already set, reuse it
        // with the current mLists.
        Log.v("pm", "initializing Session");
        SectionsPagerAdapter adapter;

        if (mSectionsPagerAdapter == null) Log.v("pm", "SectionsPageAdapter is null");

        getIntent().getExtras();

        // Only loads categories when none are held; refreshAdapter reloads them itself beforehand.
        if (mLists == null) {
            List<Category> categories = Category.getVisibleCategories();
            mLists = categories;
        }


        // Setup the top-level sections pager, with one page per list
        if (mSectionsPagerAdapter == null) {
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mSectionsPagerAdapter.setLists(mLists);
        } else {
            Log.v("pm", "need to update subjects");
            // Reads the adapter back from the pager, which holds the same instance as
            // mSectionsPagerAdapter.
            adapter = (SectionsPagerAdapter) mViewPager.getAdapter();
            adapter.setLists(mLists);
            // Saved before the adapter is reset, so the user stays on the same page index where it
            // still exists.
            int currentItem = mViewPager.getCurrentItem();
            try {
                adapter.notifyDataSetChanged();
            } catch (RuntimeException e) {
                Log.v("pm", "Unexplained IllegalStateException that I can't figure out how to fix");
            }

            if (adapter != null) {
                // Resetting the adapter makes the pager build its pages again;
                // notifyDataSetChanged alone keeps existing fragments, since getItemPosition
                // returns -1 (PagerAdapter.POSITION_UNCHANGED) for anything that is not a
                // Category.
                mViewPager.setAdapter(adapter);
                // Clamps to the last page when the list shrank. For example, with 3 lists and page
                // 4 shown, deleting one list gives count 4, so page 3 is selected.
                if (currentItem < adapter.getCount()) {
                    mViewPager.setCurrentItem(currentItem);
                } else if (adapter.getCount() > 0) {
                    mViewPager.setCurrentItem(adapter.getCount() - 1);
                }
            }
        }
    }


    @Override
    public void notifySubjectDeleted(final long subjectId) {
        // The deleted id is not used; the whole list set is reloaded.
        refreshAdapter();
    }



    // User settings
    public static float getFontSize(Context context) {
        // Stored level, default 1, is squared and scaled by a resource factor k: level 1 gives 16
        // + k and level 2 gives 16 + 4k.
        int fontSize = PreferenceManager.getDefaultSharedPreferences(context).getInt("fontSize", 1);
        return 16 + fontSize * fontSize * context.getResources().getInteger(R.integer.font_size_scale_factor);
    }

    public static float getTitleFontSize(Context context) {
        float fontSize = getFontSize(context);
        // Scales the body size by 16/14; for example, a body size of 21 gives a title size of 24.
        return fontSize * 16 / 14;
    }


    // User action bar actions

    public Subject getCurrentSubject() {
        // No single subject is current on this overview screen, so this always returns null.
        return null;
    }

    public void showCategorySettings(View view) {
        Log.v("pm", "showCategorySettings");
        view.showContextMenu();
    }

    public void showShareSettings(View view) {
        Log.v("pm", "showShareSettings");
        view.showContextMenu();
    }

    public void addNewItem(View view) {
        Log.v("pm", "addNewItem");
        // A category id tagged on the view means "add a subject to that list"; without one, a new
        // list is offered, but only from the index page.
        Long categoryId = getCategoryIdFromView(view);
        if (categoryId != null) {
            addNewSubject(categoryId);
        } else {
            if (mViewPager.getCurrentItem() == 0) {
                addNewList(view);
            }
        }
    }

    Long getCategoryIdFromView(View view) {
        // Null when the view carries no such tag.
        return (Long) view.getTag(R.id.selected_category_id);
    }

    public Category getCurrentList() {
        // Maps a pager page to a list: on page 2, mLists.get(1) is returned. The index and
        // suggestions pages give null.
        int categoryIndex = mViewPager.getCurrentItem();
        if (categoryIndex > 0 && categoryIndex <= mLists.size()) {
            return mLists.get(categoryIndex - 1);
        } else {
            return null;
        }
    }

    void addNewSubject(Long categoryId) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putLong("cid", categoryId);
        intent.setClass(this, AddActivity.class);
        intent.putExtras(extras);
        // Request code 4 brings the user back through onActivityResult, which refreshes the lists.
        startActivityForResult(intent, 4);
    }

    public void addNewList(View view) {
        ListCreator.getNewCategoryName(this, new ListCreator.ListCreatorListener() {
            @Override
            public void onListCreated(Category newCategory) {
                // Refreshes the pager only once the list has actually been created through the
                // callback.
                refreshAdapter();
            }
        });
    }

    public void addNewSuggestedList(View view, final String listImageName){
        TextView listNameText = view.findViewById(R.id.list_item_entry_title);
        String listName = listNameText.getText().toString();
        // Code derived from the suggestion's displayed name, used only as the analytics value.
        String code= OnboardingUtils.getCodeFromListName(listName, this);
        ((PrayerMateApplication) getApplication()).analyticsEvent("Lists_Page_Add_Suggested_List", code);

        ListCreator.createCategory(this, listName, new ListCreator.ListCreatorListener() {
            @Override
            public void onListCreated(Category newCategory) {
                // A photo attachment is made only when an image name is given and non-empty; the
                // pager is refreshed either way.
                if(listImageName != null && !listImageName.equals(""))
                    createListPhoto(newCategory, listImageName);
                refreshAdapter();
            }
        });

    }

    /**
     * Same as the instance version but for any Activity, with no analytics and no pager refresh.
     */
    public static void addNewSuggestedList(String listName, final String listImageName, Activity activity){

        ListCreator.createCategory(activity, listName, new ListCreator.ListCreatorListener() {
            @Override
            public void onListCreated(Category newCategory) {
                if(listImageName != null && !listImageName.equals(""))
                    createListPhoto(newCategory, listImageName);
            }
        });

    }

    /**
     * Links a new photo attachment to the list, naming the image resource, and calls update()
     * before returning it.
     */
    protected static Attachment createListPhoto(Category list, String listImageName){
        Attachment listPhoto = Attachment.createAttachment();
        listPhoto.setCategory(list);
        listPhoto.setAttachmentType(Attachment.kPhotoAttachmentType);
        listPhoto.setResourceName(listImageName);
        listPhoto.update();
        return listPhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.v("pm", "ListsOverviewActivity request " + requestCode + " result:" + resultCode);

        switch (requestCode) {
            case 3:
            case 4:
            case 7:
            case 8:
                Log.v("pm", "Back from add subject");
                // Offers the snackbar only on the first prayer session and once more lists are
                // onboarded than the resource threshold.
                if (this.needToHaveFirstPrayerSession && OnboardingUtils.numListsOnboarded(this) > getResources().getInteger(R.integer.first_prayer_session_lists_threshold))
                    showPraySnack();
                // falls through to refresh the lists
            case 6:
            case 47:
                Log.v("pm", "back from add cat/edit cat");
                refreshAdapter();
                break;
            case 51:
                // user clicked notification about approving new share member
                if (resultCode == RESULT_OK && intent != null) {
                    getPrayerMateApplication().analyticsEvent("Shared_list_Approve_Member");
                    GroupMembersFetcher.approveAndAssignNewGroupMember(this, intent, getMembersApproveRejectListener());
                }
                break;
            default:
                // Unknown requestCode
                Log.v("pm", "unknown requestCode");
                break;
        }
    }

    /**
     * The snackbar has no timeout; its "go" action simply closes this activity.
     */
    public void showPraySnack() {
        final Snackbar onboardingSnack = Snackbar.make(findViewById(R.id.refresher), R.string.Start_praying_snackbar_message,
                Snackbar.LENGTH_INDEFINITE);
        onboardingSnack.setAction(R.string.go, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListsOverviewActivity.this.finish();
            }
        });
        // Shown one second later, on a Handler tied to the current thread's looper.
        Handler handler = new Handler(); // Show the snackbar after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onboardingSnack.show();
            }
        }, 1000);
    }


    /**
     * Each callback from the approval flow updates the spinner; success and failure also reload
     * the lists, since sharing may change them.
     */
    private SharedListStatusListener getMembersApproveRejectListener() {
        return new SharedListStatusListener() {
            @Override
            public void sharedListSuccess(Category category) {
                hideSpinner();
                refreshAdapter();
            }

            @Override
            public void sharedListPending(Category category) {
                showSpinner(getString(R.string.downloading), null);
            }

            @Override
            public void sharedListFailed(Category category, String errorMessage) {
                hideSpinner();
                refreshAdapter();
            }
        };
    }

    void reorderLists(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only tells the user about reordering; the OK button does nothing else.
        builder.setMessage(getString(R.string.Reorder_lists_dialog_message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface  dialog, int id) {}
                });
        AlertDialog ad = builder.create();
        ad.show();
    }

    private void showOnboardingNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.List_onboarding_dialog_message))
                .setTitle(getString(R.string.List_onboarding_dialog_title))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    void showSearch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        // Started with request code 62, which onActivityResult handles in its default branch.
        startActivityForResult(intent, 62);
    }

    static void showArchive(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ArchiveActivity.class);
        context.startActivity(intent);
    }

    static void showRecentlyPrayed(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecentlyPrayedActivity.class);
        context.startActivity(intent);
    }

    static void showBooks(Context context) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // The gallery page receives its address and title from string resources via extras.
        extras.putString("url", context.getString(R.string.Book_gallery_url));
        extras.putString("title", context.getString(R.string.Book_gallery_title));
        intent.setClass(context, GalleryActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        goBackBehaviour();
    }


    /**
     * Maps pages to fragments: page 0 is the index, pages 1..n are list pages for lists.get(page -
     * 1), and page n + 1 holds suggestions.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Same list object as mLists, set through setLists.
         */
        List<Category> lists;
        public boolean halfScreenMode;

        public void setHalfScreenMode(boolean halfScreenMode) {
            this.halfScreenMode = halfScreenMode;
        }

        @Override
        public float getPageWidth(int position) {
            // Half width lets two pages share the screen when tablet landscape mode is on.
            if(this.halfScreenMode)return 0.5f;
            else return 1f;
        }


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setLists(List<Category> items) {
            lists = items;
        }

        // Page index of the given list, or -1 if it is not a list in this pager
        @Override
        public int getItemPosition(Object object) {
            // The exact-class check means subclasses and the pager's own fragments get -1. Ids are
            // compared with Objects.equals because getId returns a Long.
            if (object != null && object.getClass() == Category.class) {
                Long c = ((Category) object).getId();
                for (int i = 0; i < lists.size(); i++) {
                    if (Objects.equals(lists.get(i).getId(), c)) {
                        return i + 1;
                    }
                }
            }
            return -1;
        }

        @Override
        public Fragment getItem(int position) {
            // New fragments are made on each request; FragmentStatePagerAdapter keeps saved state
            // for pages it removes.
            if (position == 0) return new ListIndexFragment();
            else if (position == lists.size() + 1) return new ListSuggestionsFragment();
            Category category = lists.get(position - 1);
            Fragment fragment = new ListFragment();
            Bundle args = new Bundle();

            // The list page finds its category by this id.
            args.putLong("category_id", category.getId());
            fragment.setArguments(args);
            return fragment;

        }

        @Override
        public int getCount() {
            // Adds two for the index and suggestions pages; with no lists there are still 2 pages.
            return lists.size() + 2;
        }


    }


    private void hide(final View v){
        // Fades out over 200 ms and only then becomes INVISIBLE, keeping its layout space; it does
        // nothing if the view is already hidden.
        if (v.getVisibility() == View.VISIBLE) {
            v.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void show(View v){
        // Made visible before fading in; clearing the listener stops hide()'s end callback from
        // firing on this fade and hiding the view again.
        if (v.getVisibility() == View.INVISIBLE) {
            v.setVisibility(View.VISIBLE);
            v.animate().alpha(1).setDuration(200).setListener(null);
        }
    }

    @Override
    public void invalidateSession() {
        
    }

    @Override
    public float getFontSize() {
        // Returns 0; the static getFontSize(Context) gives the user's size instead.
        return 0;
    }

    @Override
    public float getTitleFontSize() {
        return 0;
    }

    @Override
    public View getCurrentSlideView() {
        // Returns null; this screen exposes no current slide view.
        return null;
    }


}
