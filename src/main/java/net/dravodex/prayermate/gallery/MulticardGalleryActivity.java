/*
 * Shows the cards of one gallery section or one external prayer pack in a RecyclerView, and copies
 * a chosen prayer or pack into the user's subjects. initializeSession reads the launch extras. It
 * then either parses supplied gallery JSON or starts loading a pack from its URL, and hands the
 * result to the adapter. A broadcast received while the activity is resumed, and every billing
 * callback, go through refreshCards, which reruns initializeSession so cards, price and options
 * menu follow the latest pack and purchase state. Downloads store the pending prayer or pack in a
 * field and pick target subjects either directly or through category and subject selector
 * activities. Those steps are chained through request codes in onActivityResult, and a successful
 * MultiPrayerDownloader run finishes the activity with RESULT_OK.
 */
package net.dravodex.prayermate.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.gallery.recyclerview.MulticardGalleryRecyclerAdapter;
import net.dravodex.prayermate.gallery.usecases.DownloadImageForPrayerPackUseCase;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.selectors.SubjectSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows the contents of a gallery or prayer pack.
 */
@AndroidEntryPoint
public class MulticardGalleryActivity extends Hilt_MulticardGalleryActivity {

    static final String TAG = "Multicard";

    /**
     * Registered only between onResume and onPause; any broadcast it receives calls refreshCards,
     * so the cards are rebuilt from the current pack, gallery and purchase state.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("pm", "Broadcast received " + intent.getAction());
            refreshCards();
        }
    };


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not exported, so only broadcasts sent from inside the app reach it; onPause unregisters
        // it, keeping one registration per resume/pause cycle.
        ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("net.dravodex.prayermate.refreshPrayerGalleryContent"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Set from the "disable_action_menu" extra in onCreate; when true, both options menu callbacks
     * fall back to the superclass instead of delegating to the first section item.
     */
    protected boolean isActionMenuDisabled;

    /**
     * Injected by Hilt; passed to every MultiPrayerDownloader this activity creates and disposed
     * in onDestroy.
     */
    @Inject
    DownloadImageForPrayerPackUseCase mDownloadImageForPrayerPack;

    /**
     * Answers whether the pack's purchaseName product is owned, supplies its price for the
     * purchase card, fetches product details and runs the purchase flow.
     */
    @Inject
    PlayBillingManager billingManager;

    private RecyclerView mRecyclerView;
    private MulticardGalleryRecyclerAdapter mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multicard_gallery);

        mRecyclerView = (RecyclerView) findViewById(R.id.cards);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new MulticardGalleryRecyclerAdapter(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Registering the list lets downloadPrayerPack open the target category menu through
        // showContextMenu.
        registerForContextMenu(mRecyclerView);
        // Must run after the adapter is created, because it pushes items into mRecyclerAdapter and
        // processPrayerPackContent hands the pack to it.
        initializeSession();

        Intent intent = getIntent();
        boolean disableActionMenu = intent.getBooleanExtra("disable_action_menu", false);
        // Only ever sets the flag, so an absent or false extra leaves it at its default of false.
        if (disableActionMenu) {
            isActionMenuDisabled = true;
        }

        enableTitleBackButton();
    }

    /**
     * Builds the target menu opened by downloadPrayerPack. All entries are in group 0 and their
     * order numbers count up: with both a pack and a current category the orders are 0, 1, 2, and
     * with neither the lone "select" entry gets order 0. Item ids are the kDownloadTo* constants
     * that onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.v("ps", "onCreateContextMenu");
        int currentMenuId = 0;
        menu.setHeaderTitle(getString(R.string.Select_category_title));
        if (mExternalPrayerPack != null) {
            menu.add(0, kDownloadToDefaultCategory, currentMenuId, getString(R.string.Select_category_action_Suggested, mExternalPrayerPack.defaultListName));
            currentMenuId++;
        }
        if (mCurrentCategory != null) {
            menu.add(0, kDownloadToCurrentCategory, currentMenuId, getString(R.string.Select_category_action_Current, mCurrentCategory.getName()));
            currentMenuId++;
        }
        menu.add(0, kDownloadToSelectedCategory, currentMenuId, getString(R.string.Select_category_action_Select));
    }

    /**
     * Handles only group 0, the entries added in onCreateContextMenu; other groups are consumed by
     * returning true without action. The default-category case finds or creates a category from
     * the pack's default list name, pin flag and weight, then continues to subject selection
     * inside it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (item.getGroupId() != 0) {
            return true;
        }
        switch (item.getItemId()) {
            case kDownloadToDefaultCategory: {
                Category defaultCategory = Category.findOrCreateCategoryByName(mExternalPrayerPack.defaultListName, mExternalPrayerPack.defaultListIsPinned, mExternalPrayerPack.defaultListWeight);
                pickSubjectToDownloadPrayerPackToFromCategory(defaultCategory.getId());
                break;
            }
            case kDownloadToCurrentCategory: {
                pickSubjectToDownloadPrayerPackToFromCategory(mCurrentCategoryId);
                break;
            }
            case kDownloadToSelectedCategory: {
                pickCategoryToDownloadPrayerPack();
                break;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        mDownloadImageForPrayerPack.dispose();
        super.onDestroy();
    }

    /**
     * Prayer pack or prayer waiting to be downloaded, kept across the selector round trips and
     * cleared once its download call has run.
     */
    GalleryPrayerPack mDownloadingPrayerPack;
    GalleryPrayer mDownloadingPrayer;
    /**
     * initializeSession reads the extras only while this is null. For prayer packs it stays null,
     * so every refresh re-enters that block, and that is how processPrayerPackContent gets its
     * later passes.
     */
    Gallery mGallery;
    ExternalPrayerPack mExternalPrayerPack;
    /**
     * Cards for the list; null until a source is processed. For a pack it starts as an empty list
     * and is replaced once the pack has prayers.
     */
    List<GalleryItem> mSectionItems;
    Integer mDefaultPageIndex;
    Integer mGalleryRequestCode;
    /**
     * From the "sid" extra; when set, downloads go straight into this one subject without any
     * picker.
     */
    Subject mCurrentSubject;
    /**
     * From the "cid" extra; when set, downloads skip the category picker and open subject
     * selection in this category.
     */
    Long mCurrentCategoryId;
    Category mCurrentCategory;
    /**
     * Optional event name from the launch intent, logged after a successful download or when a
     * prayer is selected.
     */
    String mAnalyticsEvent;

    /**
     * Called from onCreate and again by every refreshCards. Non-empty "gallery_content" JSON takes
     * priority over "prayer_pack_url"; with neither, mSectionItems stays null and the adapter is
     * left untouched. It then chooses what the adapter shows: a dialog if the pack needs a newer
     * client, a single purchase card if the pack is unpaid, otherwise the section items.
     */
    public void initializeSession() {
        Log.v("pm", "initializing Session");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A launch without extras is treated as an empty bundle, so every containsKey check below
        // simply fails.
        if (extras == null) {
            extras = new Bundle();
        }
        String pageContent = null;
        if (mGallery == null) {
            if (extras.containsKey("cid")) {
                mCurrentCategoryId = extras.getLong("cid");
                mCurrentCategory = Category.getCategory(mCurrentCategoryId);
            }
            if (extras.containsKey("sid")) {
                mCurrentSubject = Subject.getSubject(this, extras.getLong("sid"));
            }
            if (extras.containsKey("current_request_code")) {
                mGalleryRequestCode = extras.getInt("current_request_code");
            }
            if (extras.containsKey("analytics_event")) {
                mAnalyticsEvent = extras.getString("analytics_event");
            }
            pageContent = extras.getString("gallery_content");
            if ((pageContent != null) && (pageContent.length() > 0)) {
                // mGalleryRequestCode must already be read from the extras at this point, because
                // parseGalleryContent passes it to processFeed.
                parseGalleryContent(pageContent);
                processSectionItemsFromGallery(extras);
            } else if (extras.containsKey("prayer_pack_url")) {
                processPrayerPackContent(extras);
            }
        }
        if (mSectionItems != null) {
            // Checked before the purchase state. The dialog's button finishes the activity, so an
            // outdated client never reaches the purchase card or the items.
            if ((mExternalPrayerPack != null) && mExternalPrayerPack.requiresNewerClientVersion()) {
                MainActivity.showHelpMessage(this, getString(R.string.Feed_requires_newer_client), getString(R.string.Feed_requires_newer_client_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            } else if (!isPurchased()) {
                // Reaching this branch means isPurchased returned false, which only happens when
                // mExternalPrayerPack and its purchaseName are non-null. The price can still be
                // null until processPrayerPackContent's product details query calls back and
                // refreshes.
                String skuPrice = billingManager.getSkuPrice(mExternalPrayerPack.purchaseName);
                String itemName = getString(R.string.IAP_Book_Purchase_for_Amount, skuPrice);
                // The purchase card replaces every section item; tapping it runs purchaseAction.
                GalleryCallbackItem purchaseItem = new GalleryCallbackItem(new GalleryCallbackItem.OnItemClickedListener() {
                    @Override
                    public void onClick() {
                        purchaseAction();
                    }
                }, itemName);
                List<GalleryItem> subItems = new ArrayList<GalleryItem>();
                subItems.add(purchaseItem);
                mRecyclerAdapter.setItems(subItems);
            } else {
                mRecyclerAdapter.setItems(mSectionItems);
            }

        }
    }


    /**
     * If the product is already owned, or there is nothing to buy, it only refreshes so the real
     * items show. Otherwise it starts the billing flow and refreshes on the callback whatever the
     * result, leaving isPurchased to decide what appears.
     */
    protected void purchaseAction() {
        if (isPurchased()) {
            refreshCards();
        } else if ((mExternalPrayerPack != null) && (mExternalPrayerPack.purchaseName != null)) {
            billingManager.purchaseProduct(this, mExternalPrayerPack.purchaseName, result -> {
                refreshCards();
            });
        }
    }

    /**
     * Gallery pages have no external pack and count as purchased, as does a pack without a
     * purchaseName, so only packs with a product name can be gated.
     */
    protected boolean isPurchased() {
        if ((mExternalPrayerPack != null) && (mExternalPrayerPack.purchaseName != null)) {
            return billingManager.hasPurchasedProduct(mExternalPrayerPack.purchaseName);
        } else {
            return true;
        }
    }


    /**
     * A JSON error or a false return from processFeed leaves mGallery null.
     * processSectionItemsFromGallery treats that as nothing to show, and a later initializeSession
     * tries the content again.
     */
    private void parseGalleryContent(String pageContent) {
        try {
            JSONObject page = new JSONObject(pageContent);
            // The gallery isn't downloaded here; only the supplied content is parsed.
            mGallery = new Gallery(this, "url", "");
            boolean processed = mGallery.processFeed(page, mGalleryRequestCode, null);
            if (!processed) {
                mGallery = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mGallery = null;
        }
    }

    /**
     * Runs once, returning early when there is no gallery or items were already chosen. If
     * "item_index" points at an item with sub-items, those sub-items become the list. Otherwise
     * the list is the section of gallery items around that index, with index 0 when the extra is
     * absent.
     */
    private void processSectionItemsFromGallery(Bundle extras) {
        if ((mGallery == null) || (mSectionItems != null)) {
            return;
        }

        ArrayList<GalleryItem> items = mGallery.items;
        GalleryItem activityItem = null;
        Integer activityItemIndex = 0;
        if (extras.containsKey("item_index")) {
            activityItemIndex = extras.getInt("item_index");
            // An index outside the gallery's item list throws here.
            activityItem = mGallery.items.get(activityItemIndex);
        }

        if ((activityItem != null) && activityItem.hasSubItems()) {
            mSectionItems = (List<GalleryItem>) activityItem.getSubItems();
            mDefaultPageIndex = 0;
        } else {
            Pair<Integer, Integer> sectionIndices = mGallery.findSectionIndices(activityItemIndex);
            int sectionStartIndex = sectionIndices.first;
            int sectionEndIndex = sectionIndices.second;
            // subList is a view backed by mGallery.items rather than a copy, and its end index is
            // exclusive.
            mSectionItems = items.subList(sectionStartIndex, sectionEndIndex);

            // Example: a section spanning items 5 to 9 with item_index 7 gives default page 2. The
            // guard keeps the offset from going negative.
            if (activityItemIndex >= sectionStartIndex) {
                mDefaultPageIndex = activityItemIndex - sectionStartIndex;
            }
        }
        // Each prayer card gets this activity and starts fetching its own external content; other
        // item types are left as they are.
        for (GalleryItem item : mSectionItems) {
            if (GalleryPrayer.class.isAssignableFrom(item.getClass())) {
                GalleryPrayer galleryPrayer = (GalleryPrayer) item;
                galleryPrayer.setActivity(this);
                galleryPrayer.downloadExternalContent();
            }
        }
    }

    /**
     * The first pass, with no pack yet, builds the pack from the URL and "title" extras, starts
     * its download, shows an empty list and logs a view event. Later passes request product
     * details while the price is unknown. They also copy the pack's prayers into a fresh list once
     * any exist; until then mSectionItems keeps its previous value.
     */
    private void processPrayerPackContent(Bundle extras) {
        if (mExternalPrayerPack == null) {
            String prayer_pack_url = extras.getString("prayer_pack_url");
            String prayer_pack_name = extras.getString("title");
            mExternalPrayerPack = new ExternalPrayerPack(prayer_pack_url, prayer_pack_name);
            mExternalPrayerPack.setActivity(this);
            mExternalPrayerPack.downloadExternalContent();
            mSectionItems = new ArrayList<GalleryItem>();
            // In the flows shown the adapter already exists, because onCreate creates it before
            // calling initializeSession.
            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.setPrayerPack(mExternalPrayerPack);
            }
            getPrayerMateApplication().analyticsEvent("View_Prayer_Pack",
                    mExternalPrayerPack.url, mExternalPrayerPack.getAnalyticsArgs());
        } else {
            if (mExternalPrayerPack.purchaseName != null && billingManager.getSkuPrice(mExternalPrayerPack.purchaseName) == null) {
                // Later passes ask for product details while the price is unknown. The callback
                // refreshes the cards so the purchase card can show the price.
                billingManager.queryProductDetailsAsync(mExternalPrayerPack.purchaseName, () -> {
                    refreshCards();
                    return null;
                });
            }
            if (mExternalPrayerPack.prayers.size() > 0) {
                // Built as a new list each pass, so the adapter holds its own list rather than the
                // pack's.
                mSectionItems = new ArrayList<>(mExternalPrayerPack.prayers.size());
                mSectionItems.addAll(mExternalPrayerPack.prayers);
            }
        }
    }

    /**
     * Grows with the square of the stored "fontSize" step, which defaults to 1: size = 16 + step ×
     * step × font_size_scale_factor. With a factor of 2, step 1 gives 18 and step 3 gives 34.
     */
    public float getFontSize() {
        float baseFontSize = 16;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int fontSize = preferences.getInt("fontSize", 1);
        float fontSizeDelta = fontSize * fontSize * getResources().getInteger(R.integer.font_size_scale_factor);
        return baseFontSize + fontSizeDelta;
    }

    /**
     * Scales the body size by 16/14, the ratio of the normal title size to the normal body size; a
     * body size of 21 gives a title size of 24.
     */
    public float getTitleFontSize() {
        float normalTitleFontSize = 16;
        float normalBodyFontSize = 14;
        return getFontSize() * normalTitleFontSize / normalBodyFontSize;
    }


    /**
     * Invalidating the options menu makes onCreateOptionsMenu rebuild from whatever first item
     * initializeSession has just produced.
     */
    public void refreshCards() {
        initializeSession();
        supportInvalidateOptionsMenu();
    }

    /**
     * The first section item supplies the menu resource; with no items, or with the menu disabled,
     * the superclass menu is used. The menu follows mSectionItems even while only the purchase
     * card is on screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        GalleryItem rootItem = null;
        if ((mSectionItems != null) && (!mSectionItems.isEmpty())) {
            rootItem = mSectionItems.get(0);
        }
        if (isActionMenuDisabled || (rootItem == null)) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(rootItem.getMenuResourceId(this), menu);
        return true;
    }


    /**
     * Every item id goes to the first section item and the method then returns true, so the
     * superclass handles selections only when there is no root item or the menu is disabled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        GalleryItem rootItem = null;
        if ((mSectionItems != null) && !mSectionItems.isEmpty() && !isActionMenuDisabled) {
            rootItem = mSectionItems.get(0);
        }
        if (rootItem != null) {
            rootItem.onOptionsItemIdSelected(this, item.getItemId());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Unpurchased packs are diverted to the purchase flow. The target is chosen in this order: the
     * launch subject directly, else the subject picker in the launch category, else the context
     * menu when the pack names a default list, else the category picker. The pack is stored first
     * because the pickers answer through onActivityResult.
     */
    public void downloadPrayerPack(GalleryPrayerPack galleryPrayerPack) {
        if (!isPurchased()) {
            purchaseAction();
            return;
        }
        mDownloadingPrayerPack = galleryPrayerPack;
        boolean suggestingDefaultList = ((mDownloadingPrayerPack.defaultListName != null) &&
                (mDownloadingPrayerPack.defaultListName.length() > 0));
        if (mCurrentSubject != null) {
            downloadPrayerPackIntoSubjects(new long[]{mCurrentSubject.getId()});
        } else if (mCurrentCategoryId != null) {
            pickSubjectToDownloadPrayerPackToFromCategory(mCurrentCategoryId);
        } else if (suggestingDefaultList) {
            // Opens the menu built in onCreateContextMenu; the chosen entry continues in
            // onContextItemSelected.
            mRecyclerView.showContextMenu();
        } else {
            pickCategoryToDownloadPrayerPack();
        }
    }

    /**
     * Follows the same routing as downloadPrayerPack, without the purchase check or the default
     * list suggestion.
     */
    public void downloadPrayer(GalleryPrayer galleryPrayer) {
        mDownloadingPrayer = galleryPrayer;
        if (mCurrentSubject != null) {
            downloadPrayerIntoSubjects(new long[]{mCurrentSubject.getId()});
        } else if (mCurrentCategoryId != null) {
            pickSubjectToDownloadPrayerToFromCategory(mCurrentCategoryId);
        } else {
            pickCategoryToDownloadPrayer();
        }
    }

    /**
     * Request codes link each selector result back to its step in onActivityResult, so 23, 40, 54
     * and 55 must stay distinct.
     */
    protected static final int kPickCategoryToDownloadPrayerRequest = 23;

    public void pickCategoryToDownloadPrayer() {
        Intent intent = new Intent(MulticardGalleryActivity.this, CategorySelectorActivity.class);
        Bundle extras = new Bundle();
        extras.putString("intro", getString(R.string.Select_category_for_prayer_message));
        extras.putBoolean("disable_groups", false);
        intent.putExtras(extras);
        startActivityForResult(intent, kPickCategoryToDownloadPrayerRequest);
    }

    protected static final int kPickCategoryToDownloadPrayerPackRequest = 40;

    public void pickCategoryToDownloadPrayerPack() {
        Intent intent = new Intent(MulticardGalleryActivity.this, CategorySelectorActivity.class);
        Bundle extras = new Bundle();
        extras.putString("intro", getString(R.string.Select_category_for_prayer_pack_message));
        extras.putBoolean("disable_groups", false);
        intent.putExtras(extras);
        startActivityForResult(intent, kPickCategoryToDownloadPrayerPackRequest);
    }

    /**
     * Requires mDownloadingPrayer to be set, since its title prefills the new item name.
     * downloadPrayer sets it, and onActivityResult keeps it across the category step.
     */
    public void pickSubjectToDownloadPrayerToFromCategory(long categoryId) {
        Intent intent = new Intent(MulticardGalleryActivity.this, SubjectSelectorActivity.class);
        Bundle extras = new Bundle();
        extras.putString("intro", getString(R.string.Select_subject_for_prayer_message));
        extras.putLong("cid", categoryId);
        // The selector returns its chosen subjects as a "sids" long array, which onActivityResult
        // passes on to the download.
        extras.putBoolean("allow_multiple_select", true);
        extras.putBoolean("hide_new_name_field", true);
        extras.putString("new_item_name", mDownloadingPrayer.getTitle());
        extras.putBoolean("default_select_all", false);
        extras.putBoolean("disable_feeds", true);
        intent.putExtras(extras);
        startActivityForResult(intent, kPickSubjectToDownloadPrayertToCategoryRequest);
    }

    protected static final int kPickSubjectToDownloadPrayerPackToCategoryRequest = 55;

    public void pickSubjectToDownloadPrayerPackToFromCategory(long categoryId) {
        Intent intent = new Intent(MulticardGalleryActivity.this, SubjectSelectorActivity.class);
        Bundle extras = new Bundle();
        extras.putString("intro", getString(R.string.Select_subject_for_prayer_pack_message));
        extras.putLong("cid", categoryId);
        extras.putBoolean("allow_multiple_select", true);
        extras.putBoolean("hide_new_name_field", true);
        if (mDownloadingPrayerPack != null) {
            extras.putString("new_item_name", mDownloadingPrayerPack.getTitle());
        }
        extras.putBoolean("default_select_all", false);
        extras.putBoolean("disable_feeds", true);
        intent.putExtras(extras);
        startActivityForResult(intent, kPickSubjectToDownloadPrayerPackToCategoryRequest);
    }

    /**
     * Copies the pending pack into the chosen subjects through MultiPrayerDownloader. On success
     * it logs the optional event and finishes with RESULT_OK. It adds next_step_url and
     * next_step_name when the external pack provides a next step URL. The pending pack is cleared
     * right after the download starts, so a later call needs a new downloadPrayerPack.
     */
    public void downloadPrayerPackIntoSubjects(long[] subjectIds) {
        if (mExternalPrayerPack != null) {
            getPrayerMateApplication().analyticsEvent("Get_Prayer_Pack",
                    mExternalPrayerPack.url, mExternalPrayerPack.getAnalyticsArgs());
        }
        MultiPrayerDownloader.OnDownloadListener listener = new MultiPrayerDownloader.OnDownloadListener() {
            @Override
            public void onItemsDownloaded() {
                Log.v("pm", "onItemsDownloaded");
                if (mAnalyticsEvent != null) {
                    getPrayerMateApplication().analyticsEvent(mAnalyticsEvent);
                }
                String nextStepUrl = null;
                if (mExternalPrayerPack != null) {
                    nextStepUrl = mExternalPrayerPack.getNextStepURL();
                }
                Log.v("pm", "Next step URL is " + nextStepUrl);
                if (nextStepUrl != null) {
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("next_step_url", nextStepUrl);
                    String nextStepName = mExternalPrayerPack.getNextStepName();
                    resultBundle.putString("next_step_name", nextStepName);
                    Intent intent = new Intent();
                    intent.putExtras(resultBundle);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }

            @Override
            public void onItemsDownloadedFailure(Exception exception) {
            }
        };
        MultiPrayerDownloader prayerDownloader = new MultiPrayerDownloader(this, mDownloadImageForPrayerPack, listener);
        if (mDownloadingPrayerPack != null) {
            prayerDownloader.downloadIntoSubjects(mDownloadingPrayerPack, subjectIds);
        }
        mDownloadingPrayerPack = null;
    }



    /**
     * Runs the same flow for a single prayer. The list holds the pending prayer, or is empty when
     * none is pending, and success finishes with a bare RESULT_OK.
     */
    public void downloadPrayerIntoSubjects(long[] subjectIds) {
        MultiPrayerDownloader.OnDownloadListener listener = new MultiPrayerDownloader.OnDownloadListener() {
            @Override
            public void onItemsDownloaded() {
                Log.v("pm", "onItemsDownloaded");
                if (mAnalyticsEvent != null) {
                    getPrayerMateApplication().analyticsEvent(mAnalyticsEvent);
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onItemsDownloadedFailure(Exception exception) {
            }
        };
        MultiPrayerDownloader prayerDownloader = new MultiPrayerDownloader(this, mDownloadImageForPrayerPack, listener);
        ArrayList<GalleryPrayer> prayersToDownload = new ArrayList<>();
        if (mDownloadingPrayer != null) {
            prayersToDownload.add(mDownloadingPrayer);
            getPrayerMateApplication().analyticsEvent("Create_subject_from_gallery_prayer",
                    mDownloadingPrayer.getAnalyticsLabel(), mDownloadingPrayer.getAnalyticsArgs());
        }
        prayerDownloader.downloadIntoSubjects(prayersToDownload, subjectIds);
        mDownloadingPrayer = null;
    }

    /**
     * The alternative to downloading: it returns the prayer's label and text to the caller as
     * "name" and "detailstext". It adds the gallery's related URL when there is one, then
     * finishes.
     */
    public void selectPrayer(GalleryPrayer prayer) {
        if (mAnalyticsEvent != null) {
            getPrayerMateApplication().analyticsEvent(mAnalyticsEvent);
        }
        Bundle gotoSelectedPrayer = new Bundle();
        gotoSelectedPrayer.putString("name", prayer.getLabel());
        gotoSelectedPrayer.putString("detailstext", prayer.getPrayerContents());
        if (mGallery != null && mGallery.relatedGalleryUrl != null) {
            gotoSelectedPrayer.putString("related_gallery_url", mGallery.relatedGalleryUrl);
        }
        Intent intent = new Intent();
        intent.putExtras(gotoSelectedPrayer);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected static final int kPickSubjectToDownloadPrayertToCategoryRequest = 54;


    /**
     * Item ids for the context menu entries; all of them are added in group 0.
     */
    private static final int kDownloadToDefaultCategory = 0;
    private static final int kDownloadToCurrentCategory = 1;
    private static final int kDownloadToSelectedCategory = 2;


    /**
     * Chains the selector steps. A category result opens the matching subject picker, and a
     * subject result runs the download into the returned "sids". A null intent skips the step and
     * ends the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case kPickCategoryToDownloadPrayerRequest: {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    long categoryId = extras.getLong("cid");
                    pickSubjectToDownloadPrayerToFromCategory(categoryId);
                }
                break;
            }

            case kPickCategoryToDownloadPrayerPackRequest: {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    long categoryId = extras.getLong("cid");
                    pickSubjectToDownloadPrayerPackToFromCategory(categoryId);
                }
                break;
            }

            case kPickSubjectToDownloadPrayertToCategoryRequest: {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    long[] subjectIds = extras.getLongArray("sids");
                    downloadPrayerIntoSubjects(subjectIds);
                }
                break;
            }

            case kPickSubjectToDownloadPrayerPackToCategoryRequest: {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    long[] subjectIds = extras.getLongArray("sids");
                    downloadPrayerPackIntoSubjects(subjectIds);
                }
                break;
            }

            default: {
                Log.v("pm", "unknown requestCode");
            }
        }
        // Runs after the branch has already used the field, except after the category step, whose
        // subject step still needs it.
        if (requestCode != kPickCategoryToDownloadPrayerRequest) {
            mDownloadingPrayer = null;
        }
    }

    /**
     * Returns the item's position in the whole gallery list, not in the section, plus the current
     * category, then finishes. indexOf gives -1 when the item is not in mGallery.items. It needs
     * mGallery, so it only suits gallery content, not prayer packs.
     */
    public void performGalleryItemAction(GalleryItem item) {
        int galleryItemPosition = mGallery.items.indexOf(item);

        Bundle outBundle = new Bundle();
        if (mCurrentCategoryId != null) {
            outBundle.putLong("cid", mCurrentCategoryId);
        }
        outBundle.putInt("action_gallery_item_position", galleryItemPosition);
        Intent intent = new Intent();
        intent.putExtras(outBundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
