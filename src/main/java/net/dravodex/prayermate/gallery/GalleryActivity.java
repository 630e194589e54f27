/*
 * Shows a sectioned gallery of items and lets those items start linked activities or download
 * prayers into a category. onCreate reads the extras and builds the Gallery, as a FeedGallery when
 * type is "FeedGallery" and through initialiseGallery otherwise. It then attaches GalleryAdapter
 * and either parses cached JSON or starts a fetch whose outcome returns through
 * galleryFetchSuccessful or galleryFetchFailed, keyed by request code. Bulk downloads put items in
 * downloadAllFetchQueue and handle them one at a time: downloadNextFile takes one item, and
 * afterDownloadNextFile either continues or, once the queue is empty, closes the spinner and
 * reports a summary. onActivityResult sends results first to the stored GalleryActivityLink and
 * then handles them by request code.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.inject.Inject;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.feeds.FeedGallery;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.NewSubjectActivity;
import net.dravodex.prayermate.util.SectionableAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show a GalleryActivity feed view
 */
@AndroidEntryPoint
public class GalleryActivity extends Hilt_GalleryActivity implements GalleryFetcherDelegate, Gallery.GalleryContentObserver {

    /**
     * Gallery model whose sections feed the adapter and whose items receive actions; onCreate
     * always assigns it before anything reads it.
     */
    protected Gallery gallery;
    /**
     * Raw JSON of the last gallery processed successfully, whether it came from the
     * "gallerycontents" extra or from a fresh fetch.
     */
    public String feedContents;

    Category mCurrentCategory;
    /**
     * Category loaded from the long extra "cid"; setCurrentCategory also replaces it.
     */
    protected Category mDefaultCategory;
    /**
     * Subject loaded from the extra "sid"; injectRelatedContent matches galleries against the name
     * of its category.
     */
    protected Subject mAddToSubject;
    String currentCategoryName;
    /**
     * Cleared when each bulk download starts and ends, so the first prayer of a pack creates the
     * subject and later prayers of that pack reuse it.
     */
    Subject mPrayerPackSubject; // subject shared by all prayers of a prayer pack being downloaded
    /**
     * Contents of the last GALLERY_DOWNLOAD fetch; galleryContentRequiresReload parses them again.
     */
    String mFetchedGalleryContent;

    /**
     * Taken from the extra "current_request_code" and passed to the fetch and to processFeed;
     * stays null when the extra is absent.
     */
    protected Integer currentRequestCode;

    /**
     * Non-null exactly while a spinner is open; afterDownloadNextFile checks this to decide
     * whether to show the download summary.
     */
    ProgressDialog mProgressDlg;

    String mAnalyticsEvent;

    /**
     * Link that last started an activity; onActivityResult consults it once and then clears it.
     */
    GalleryActivityLink<? extends Activity> mCurrentGalleryActivityLink;

    // External prayer whose contents are currently being fetched
    GalleryPrayer downloadingPrayer;

    /**
     * Request codes that tell the delegate callbacks apart: GALLERY_DOWNLOAD is the gallery fetch
     * itself, FETCH_ALL_DOWNLOAD is one prayer fetched during a bulk download.
     */
    public static final int GALLERY_DOWNLOAD = 0;
    public static final int FETCH_ALL_DOWNLOAD = 1;
    public static final int FETCH_FEED = 2;

    /**
     * Code used by GalleryActivityLink when it asks for the camera permission;
     * onRequestPermissionsResult matches on it.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 110;

    /**
     * Filled by GalleryActivity_MembersInjector before onCreate uses it, and disposed in onStop.
     */
    @Inject
    public FetchGalleryUseCase fetchGalleryUseCase;

    @Inject
    public FetchContentUseCase fetchContentUseCase;

    public Category getDefaultCategory() {return mDefaultCategory;}
    public Subject getSelectedSubject() {return mAddToSubject;}
    public void setSelectedSubject(Subject subject){ mAddToSubject = subject;}
    public Category getCurrentCategory() {return mCurrentCategory;}

    public void setCurrentGalleryActivityLink(GalleryActivityLink<? extends Activity> link){
        mCurrentGalleryActivityLink = link;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both use cases are disposed and the spinner closed on every stop. onStart only calls
        // super, so nothing is fetched again when the activity returns.
        fetchGalleryUseCase.dispose();
        fetchContentUseCase.dispose();
        hideSpinner();
    }

    /**
     * Hook that subclasses can override to take the gallery URL from somewhere other than the
     * "url" extra.
     */
    protected String getGalleryUrl(Bundle bundle) {
        return bundle.getString("url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras become an empty Bundle so that the containsKey checks below can run.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        Integer cid=null;

        // If reading "category_id" throws a NullPointerException, it is reported to Crashlytics
        // and the extras are replaced by an empty Bundle, so every later optional key counts as
        // absent.
        try {
            if(bundle.containsKey("category_id")) {
                cid = bundle.getInt("category_id");
            }
        } catch (NullPointerException e) {
            // fall back to empty extras
            bundle=new Bundle();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if(bundle.containsKey("category_name")) {
            currentCategoryName =bundle.getString("category_name");
        }
        if (bundle.containsKey("analytics_event")) {
            mAnalyticsEvent = bundle.getString("analytics_event");
        }

        if (bundle.containsKey("current_request_code")) {
            currentRequestCode = bundle.getInt("current_request_code");
        }

        // A FeedGallery gets the same url and the int "category_id"; otherwise gallery stays null
        // here and initialiseGallery builds a standard one further down.
        if (bundle.containsKey("type") && bundle.getString("type").equals("FeedGallery")) {
            Log.v("pm", "Processing as feed gallery");
            String url = bundle.getString("url");
            gallery = new FeedGallery(this, url, "", cid);
        }

        // Optionally receive category
        if (bundle.containsKey("cid")) {
            // "cid" is a long that selects the default category, separate from the int
            // "category_id" passed to FeedGallery.
            mDefaultCategory = Category.getCategory(bundle.getLong("cid"));
        }
        // Optionally receive subject
        if (bundle.containsKey("sid")) {
            mAddToSubject = Subject.getSubject(this,bundle.getLong("sid"));
        }
        if (bundle.containsKey("show_default_cat")) {
            mShowDefaultCategory = bundle.getBoolean("show_default_cat");
        }

        if (gallery == null) {
            gallery = initialiseGallery(bundle);
        }

        // The title comes straight from the "title" extra and may be null.
        gallery.pageTitle = bundle.getString("title");
        setTitle(gallery.pageTitle);

        NewSubjectActivity.resetAddAction(this);

        // The adapter reads getGallery() on every call, so creating it before the items exist is
        // fine; resetAdapter is enough to show them later.
        mAdapter = new GalleryAdapter(this);

        setGridAdapter(mAdapter);

        // Items already on the gallery are shown at once. Otherwise the "gallerycontents" extra is
        // parsed here on the spot, or a fetch starts whose result comes back through the delegate
        // with GALLERY_DOWNLOAD.
        ArrayList<GalleryItem> items = null;
        if (gallery.items != null) {
            items = gallery.items;
        }

        if (items == null) {
            if (bundle.containsKey("gallerycontents")) {
                reuseCachedGalleryContents(bundle.getString("gallerycontents"));
            } else {
                showSpinner(GALLERY_DOWNLOAD);
                fetchGalleryUseCase.executeDelegated(gallery, this, GALLERY_DOWNLOAD,
                        currentRequestCode, this, gallery.staticUrl);
            }
        } else {
            gallery.items = items;
            resetAdapter();
        }
    }

    protected String getAnalyticsEvent() {
        return mAnalyticsEvent;
    }

    /**
     * Builds a standard Gallery from getGalleryUrl; "append_qr" sets needsQROption.
     */
    protected Gallery initialiseGallery(Bundle bundle) {
        Log.v("pm", "Processing as standard gallery");
        Gallery g = new Gallery(this, getGalleryUrl(bundle), "");
        if (bundle != null && bundle.containsKey("append_qr")) {
            g.needsQROption = bundle.getBoolean("append_qr");
        }
        return g;
    }

    protected Gallery getGallery() {
        return gallery;
    }

    /**
     * Parses the string and passes it to processFeed. feedContents is stored and the adapter
     * refreshed only when processFeed returns true; null input, bad JSON or a false result are
     * just logged.
     */
    private void reuseCachedGalleryContents(String cachedContents) {
        try {
            if (cachedContents != null) {
                JSONObject result = new JSONObject(cachedContents);
                boolean ok = gallery.processFeed(result, currentRequestCode, this);

                if (!ok) {
                    Log.v("pm", "Couldn't parse pre-filled gallery");
                } else {
                    feedContents = cachedContents;
                    resetAdapter();
                }
            } else {
                Log.v("pm", "Blank pre-filled feed");
            }

        } catch (JSONException e) {
            Log.v("pm", "Error parsing feed " + e);
        }

    }

    /**
     * Refresh hook; the adapter re-reads the gallery's sections.
     */
    protected void resetAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When the camera permission is granted, every GalleryActivityLink in the gallery, from the
     * last item to the first, is launched without its message dialog. A denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(gallery.items != null) {
                    for (int i = gallery.items.size()-1; i >= 0; i--) {
                        GalleryItem it = gallery.items.get(i);
                        if (it instanceof GalleryActivityLink) {
                            ((GalleryActivityLink) it).showLinkedActivity(this, this, false);
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves one prayer as a Card. A prayer in a pack reuses mPrayerPackSubject once it is set; a
     * prayer without a pack always gets a new subject named after itself. For a pack of three, the
     * first prayer creates a subject named after the pack and the other two reuse it.
     */
    void createDownloadedPrayer(GalleryPrayer prayer, String contents) {
        Subject s = mPrayerPackSubject;
        if ((s == null) || prayer.getPrayerPack() == null) {
            s = Subject.createSubject(this,false);
            if(prayer.getPrayerPack() != null) {
                s.setName(prayer.getPrayerPack().getTitle());
            } else {
                s.setName(prayer.getTitle());
            }
            // New subjects go into the bulk download's category, ordered by getNewSubjectOrdering
            // for that category.
            s.setCategory(downloadAllCategory);
            s.setOrdering(Subject.getNewSubjectOrdering(this, s.getCategoryId()));
            s.update();
            if(prayer.getPrayerPack() != null) {
                mPrayerPackSubject = s;
            }
        }
        Card c = Card.createCard(this);
        c.setSubject(s);
        c.setText(contents);
        c.setMarkdown(prayer.isMarkdown());
        // A card takes an ordering only when the prayer has one.
        if(prayer.ordering != null) {
            c.setOrdering(prayer.ordering);
        }
        c.update();
    }

    /**
     * Called from onActivityResult with the category the user picked.
     */
    public void downloadAllIntoCategory(GalleryDownloadAll galleryItem, Long cid) {
        if(galleryItem == null) return;
        mPrayerPackSubject = null; // if a new prayer pack gets created at subject creation time it will get set, but we need to reset here
        List<? extends GalleryItem> arrayList = galleryItem.items;
        downloadMultipleItemsIntoCategory(arrayList, cid);
    }

    public void downloadPrayerPackIntoCategory(GalleryPrayerPack galleryItem, Long cid) {
        if(galleryItem == null) return;
        mPrayerPackSubject = null; // if a new prayer pack gets created at subject creation time it will get set, but we need to reset here
        List<? extends GalleryItem> arrayList = galleryItem.prayers;
        downloadMultipleItemsIntoCategory(arrayList, cid);
    }

    /**
     * State of the running bulk download: the item total for the success message, the number of
     * failed fetches, the category that receives new subjects, and the items not yet handled.
     */
    int downloadAllCount, downloadAllFailCount;
    Category downloadAllCategory;
    Queue<GalleryItem> downloadAllFetchQueue;

    /**
     * The list must not be empty, because downloadNextFile removes from the queue without
     * checking. downloadAllCount includes items of other types, which are skipped.
     */
    void downloadMultipleItemsIntoCategory(List<? extends GalleryItem> arrayList, Long cid) {
        showSpinner(FETCH_ALL_DOWNLOAD);
        downloadAllFailCount = 0;
        downloadAllCategory = Category.getCategory(cid);
        downloadAllCount = arrayList.size();
        downloadAllFetchQueue = new LinkedBlockingQueue<>();
        downloadAllFetchQueue.addAll(arrayList);
        downloadNextFile();
    }

    /**
     * Classes are compared exactly, so subclasses of either prayer type go to the skip branch.
     * Inline prayers are saved at once and the queue continues. An external prayer starts a fetch
     * and returns; the queue resumes when galleryFetchSuccessful or galleryFetchFailed calls
     * afterDownloadNextFile.
     */
    void downloadNextFile() {
        GalleryItem galleryItem = downloadAllFetchQueue.remove();
        if (galleryItem.getClass() == GalleryInlinePrayer.class) {
            GalleryInlinePrayer inlinePrayer = (GalleryInlinePrayer) galleryItem;
            createDownloadedPrayer(inlinePrayer, inlinePrayer.getPrayerContents());
            afterDownloadNextFile();
        } else if (galleryItem.getClass() == GalleryExternalPrayer.class) {
            // Records which prayer the fetched text belongs to.
            downloadingPrayer = (GalleryPrayer) galleryItem;
            GalleryExternalPrayer externalPrayer = (GalleryExternalPrayer)galleryItem;
            fetchContentUseCase.executeDelegated(this, FETCH_ALL_DOWNLOAD, externalPrayer.url);
        } else {
            afterDownloadNextFile();
        }
    }

    /**
     * Consecutive inline prayers recurse through downloadNextFile and this method, so the call
     * stack grows with each one.
     */
    void afterDownloadNextFile() {
        if (downloadAllFetchQueue.size() > 0) {
            downloadNextFile();
        } else {
            // When the queue is empty, the main session is invalidated, the spinner closed and the
            // per-download state cleared. The summary appears only if a spinner was still open, so
            // no summary follows an onStop that closed it.
            MainActivity.invalidateMainSession();
            boolean wasShowing = mProgressDlg != null;
            hideSpinner();
            downloadingPrayer = null;
            mPrayerPackSubject = null;
            if (wasShowing) {
                String msg = "";
                // Any failure shows the error message; otherwise the success message reports
                // downloadAllCount, for example 4 after four items with no failures.
                if (downloadAllFailCount > 0) {
                    msg = String.format(getString(R.string.Feed_gallery_Download_prayer_error_body));
                    MainActivity.showHelpMessage(this, getString(R.string.Feed_gallery_Download_prayer_error_title), msg);
                } else {
                    msg = String.format(getString(R.string.Feed_gallery_Download_prayer_success_body), downloadAllCount);
                    MainActivity.showHelpMessage(this, getString(R.string.Feed_gallery_Download_prayer_success_title), msg);
                }
            }

        }

    }

    // Spinner
    public void showSpinner(int code) {
        // Opens a new progress dialog and keeps it so that hideSpinner and afterDownloadNextFile
        // can find it.
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setTitle(getString(R.string.downloading));
        mProgressDlg.setMessage(getString(R.string.feed_gallery_downloading_in_progress));
        mProgressDlg.show();


    }

    /**
     * Does nothing when no dialog is open, so repeated calls cause no harm.
     */
    public void hideSpinner() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    @Override
    public void galleryFetchDidFinish(Integer requestCode) {
        Log.v("pm", "galleryFetchDidFinish " + requestCode);
        if (requestCode == GALLERY_DOWNLOAD) {
            hideSpinner();
        }
    }

    /**
     * Set from the extra "show_default_cat".
     */
    boolean mShowDefaultCategory;

    /**
     * Collects child galleries whose relatedToList equals the selected subject's category name,
     * ignoring case, and adds them at the front as a recommended section. It needs a subject that
     * has a category, and a null name counts as "". Only items whose class is exactly Gallery are
     * checked.
     */
    protected void injectRelatedContent() {
        if(mAddToSubject == null || gallery == null || mAddToSubject.getCategory() == null){
            return;
        }
        String categoryName = mAddToSubject.getCategory().getName();
        if(categoryName == null) {
            categoryName = "";
        }

        List<GalleryItem> sectionItems =new ArrayList<>();
        for(GalleryItem item : gallery.items){
            if(item.getClass() == Gallery.class){
                Gallery gall = (Gallery)item;
                if(gall.relatedToList != null && gall.relatedToList.equalsIgnoreCase(categoryName)){
                    sectionItems.add(gall);
                }
            }
        }
        if(!sectionItems.isEmpty()){
            GallerySection s = new GallerySection(getString(R.string.Gallery_recommended_content_for_feed,categoryName));
            ArrayList<GalleryItem> i = new ArrayList<GalleryItem>();
            i.addAll(sectionItems);
            gallery.addPrependedSection(s, i);
        }

    }

    /**
     * GALLERY_DOWNLOAD stores the contents, tidies the gallery, adds related content and
     * refreshes. FETCH_ALL_DOWNLOAD saves the fetched text for the pending prayer and moves the
     * queue on. Any other code is ignored.
     */
    public void galleryFetchSuccessful(Integer requestCode, String contents) {
        switch (requestCode) {
            case GALLERY_DOWNLOAD:
                Log.d("pm", "Content is " + contents);
                mFetchedGalleryContent = contents;
                // A feed category opened from here reuses these contents.
                feedContents = contents;
                gallery.tidyUpAfterDownload(null);
                injectRelatedContent();
                resetAdapter();
                break;
            case FETCH_ALL_DOWNLOAD:
                if (downloadingPrayer != null) {
                    createDownloadedPrayer(downloadingPrayer, contents);
                    downloadingPrayer = null;
                }
                afterDownloadNextFile();
                break;
        }
    }

    /**
     * By default the activity closes once the user dismisses the error.
     */
    public void galleryFetchFailed(Integer requestCode) {
        galleryFetchFailed(requestCode, true);
    }

    public void galleryFetchFailed(Integer requestCode, final boolean dismissAfterConfirmation) {
        switch(requestCode) {
            case GALLERY_DOWNLOAD:
                // The dialog cannot be cancelled, so the user must press Dismiss, which finishes
                // the activity when dismissAfterConfirmation is true.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set dialog message
                alertDialogBuilder.setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.feed_gallery_problem_downloading_feed))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dismissAfterConfirmation) finish();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            case FETCH_ALL_DOWNLOAD:
                // A failed prayer is counted and the queue carries on, so one failure does not
                // stop the remaining items.
                downloadAllFailCount++;
                afterDownloadNextFile();
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The link is cleared whether or not its request code matched, so only the first result
        // after a launch can reach its configurator.
        if(mCurrentGalleryActivityLink != null){
            if (mCurrentGalleryActivityLink.requestCode == requestCode) {
                mCurrentGalleryActivityLink.configurator.handleResult(this, requestCode, resultCode, data);
            }
            mCurrentGalleryActivityLink = null;
        }

        switch (requestCode) {

            case 37: { // TWWY prayer selector
                Log.v("pm", "back from TWWY prayer selector");
                // Returns the selector's extras unchanged as this activity's own OK result, then
                // closes.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();

                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(extras);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
                break;
            }

            case 23 : // category selector
                Log.v("pm", "back from category selector");

                // The chosen "cid" goes to a download-all or prayer-pack download, found by
                // position through findItemForId. Returning early keeps the gallery open while the
                // download runs. A cancel, missing data or neither key instead cancels and
                // finishes.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();

                    // getLong gives 0 when "cid" is absent.
                    Long cid = extras.getLong("cid");

                    if (extras.containsKey("download_all_position")) {
                        int position = extras.getInt("download_all_position");
                        Log.v("pm", "Position is " + position);

                        GalleryDownloadAll item = (GalleryDownloadAll) gallery.findItemForId(position);
                        downloadAllIntoCategory(item, cid);
                        return;
                    }
                    else if(extras.containsKey("prayer_pack_position")) {
                        int position = extras.getInt("prayer_pack_position");
                        Log.v("pm", "Position is " + position);

                        GalleryPrayerPack item = (GalleryPrayerPack) gallery.findItemForId(position);
                        downloadPrayerPackIntoCategory(item, cid);
                        return;
                    }


                }

                setResult(Activity.RESULT_CANCELED);
                finish();

                break;

            case 57 : {
                // An OK result is passed on as OK and the gallery closes; any other result does
                // nothing.
                if (resultCode != RESULT_OK) return;

                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                break;

            }

            case 39: { // gallery item action

                // With "action_gallery_item_position", the action of the item at that position
                // runs and the gallery stays open; a position past the end is ignored. For
                // example, position 2 of a five-item list runs item 2's action. An OK result
                // without that key closes the gallery with OK.
                if (resultCode != RESULT_OK) return;

                Bundle b = null;
                boolean shouldCloseGallery = true;

                if (data != null) {
                    b = data.getExtras();
                    if (b.containsKey("action_gallery_item_position")) {
                        shouldCloseGallery = false;
                        int position = b.getInt("action_gallery_item_position");
                        if (position < gallery.items.size()) {
                            GalleryItem item = gallery.items.get(position);
                            Log.v("pm", "Found item  " + item);
                            item.performAction(this, this, position);
                        }
                    }
                }

                if (shouldCloseGallery) {
                    setResult(RESULT_OK);
                    finish();
                }

                break;
            }

            default:
                break;
        }
    }

    public String getFetchedGalleryContent() {
        return mFetchedGalleryContent;
    }

    /**
     * Maps gallery.sections onto SectionableAdapter. Every method reads getGallery() afresh, so
     * notifyDataSetChanged is all that is needed after the gallery changes.
     */
    public class GalleryAdapter extends SectionableAdapter implements View.OnClickListener {

        public GalleryAdapter(GalleryActivity activity) {
            super(activity, activity.getLayoutInflater(), R.layout.gallery_row, R.id.galleryRow_header, R.id.galleryRow_itemHolder, 1);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        protected int getSectionsCount() {
            Gallery g = getGallery();
            if (g != null && g.sections != null) {
                return g.sections.size();
            }
            return 0;
        }

        /**
         * Expects sectionIndex to be within gallery.sections.
         */
        @Override
        protected int getCountInSection(int sectionIndex) {
            Gallery g = getGallery();
            if (g != null && g.sections != null) {
                return g.sections.get(sectionIndex).sectionItems.size();
            }
            return 0;
        }

        @Override
        protected String getHeaderForSection(int section) {
            Gallery g = getGallery();
            if (g != null && g.sections != null) {
                return g.sections.get(section).section.getLabel();
            }
            return "";
        }

        /**
         * Each call sets the item's click listener again. The listener logs, sends the item's
         * analytics event when it has one, then runs performAction with the item's own itemIndex.
         */
        @Override
        protected Item2 getItemInSection(int section, int position) {
            Gallery g = getGallery();
            GalleryItem item = null;
            if (g != null && g.sections != null) {
                item = g.sections.get(section).sectionItems.get(position);
            }
            final GalleryItem theItem = item;
            theItem.onClick = new Item2.OnItemClickedListener() {
                public void OnClick(int itemId, View view) {
                    Log.v("pm", "GalleryItem OnClick " + itemId + " / " + theItem.getLabel() + " pos " + theItem.itemIndex);

                    if (theItem.analyticsEvent != null) {
                        Bundle b = theItem.getAnalyticsArgs();
                        ((PrayerMateApplication)getApplication()).analyticsEvent(theItem.analyticsEvent, theItem.label.toString(), b);
                    }
                    theItem.performAction(GalleryActivity.this, GalleryActivity.this, theItem.itemIndex);
                }
            };
            return item;
        }
    }


    /**
     * May be called off the UI thread, so the refresh is posted to it.
     */
    @Override
    public void galleryContentDidChange() {
        runOnUiThread(new Runnable() {
            public void run() {
                resetAdapter();
            }
        });
    }

    /**
     * Parses the last fetched contents again. When the gallery came from extras instead of a
     * fetch, this value is null and the call only logs.
     */
    @Override
    public void galleryContentRequiresReload() {
        reuseCachedGalleryContents(mFetchedGalleryContent);
    }

    /**
     * Writes the default category that getDefaultCategory returns.
     */
    public void setCurrentCategory(Category currentCategory) {
        mDefaultCategory = currentCategory;
    }

    public Integer getCurrentRequestCode() {
        return currentRequestCode;
    }
}
