/*
 * Shows a details page for one gallery entry, built from intent extras in onCreate. The entry is
 * either a subscribable feed, when a feed URL is passed in, or a single prayer to download or
 * select. A header view holds the text, logo and disclaimer, and the list rows below it are
 * rebuilt from current fields (feed, subjectId, purchase state) each time refreshAdapter runs, so
 * state changes set those fields first and then refresh. Subscribing passes through purchase, an
 * optional secure-feed warning, a start-date choice and a category choice before Feed.subscribe
 * runs. Sign-in and selector screens feed back through onActivityResult, and fetched page text
 * arrives through the GalleryFetcherDelegate callbacks.
 */
package net.dravodex.prayermate.gallery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import net.dravodex.prayermate.AlarmReceiver;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.DateSelectorActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SecureFeedStatusListener;
import net.dravodex.prayermate.auth.presentation.SignInActivity;
import net.dravodex.prayermate.auth.usecases.SubscribeToSecureFeedUseCase;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.gallery.usecases.FetchContentUseCase;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.settings.RemindersActivity;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.SubjectSettingsActivity;
import net.dravodex.prayermate.util.UriHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hilt injects the billing manager and both use cases before onCreate's body runs, which is why
 * onCreate can call billingManager and fetchContentUseCase directly. The activity also acts as the
 * delegate that receives the results of fetchContentUseCase.
 */
@AndroidEntryPoint
public class GalleryDetailsActivity extends Hilt_GalleryDetailsActivity implements GalleryFetcherDelegate {
    private static final String TAG = GalleryDetailsActivity.class.getSimpleName();
    /**
     * Used three ways: to fetch the product price shown on the subscribe row, to start a purchase,
     * and to answer isPurchased when a purchase name is set.
     */
    @Inject PlayBillingManager billingManager;
    String title;
    /**
     * Id of the subject created for this feed; non-null means "subscribed". It drives which rows
     * the adapter builds and which toolbar items onCreateOptionsMenu shows. It is set in onCreate
     * and subscribe, and cleared in onStart and unsubscribe.
     */
    Long subjectId;
    /**
     * Category id taken from the "cid" extra. It is the "current" category offered in the context
     * menu, the target used when downloading a prayer without asking, and it is passed on to
     * related-content galleries.
     */
    Long defaultCategoryId;
    Bitmap bmp;
    /**
     * Non-null only when the "feed_url" extra was supplied; null puts every part of the page into
     * single-prayer mode.
     */
    GalleryFeed feed;
    /**
     * When true, the subscription confirmation gets an extra paragraph, worded differently for
     * pending and approved feeds.
     */
    boolean needsUrlSchemeMessage;
    /**
     * Name of the category behind defaultCategoryId, or null if that category is not found. It
     * labels the "current category" menu entry, and showCategoryOptions compares it with the
     * feed's suggested category.
     */
    String selectedCategoryName;
    /**
     * Comes from the "category_name" extra; it is only read when formatting the submission email
     * body.
     */
    String currentCategoryName;
    /**
     * Start date picked by the user for a prayer plan. It is passed to Feed.subscribe and carried
     * through sign-in as a yyyy-MM-dd string.
     */
    Date selectedStartDate;
    /**
     * Product name for a paid feed; null means the feed is free, and isPurchased then returns
     * true.
     */
    String purchaseName;
    /**
     * Text shown in the header body. It comes from the adapter's default text, the "text" extra, a
     * retained configuration object, or a download.
     */
    String downloadedContent;
    /**
     * Compared with 38 in isTWWYPrayerSelector to choose between "select prayer" and "download
     * prayer" rows.
     */
    Integer currentRequestCode;

    /**
     * Created when the activity is constructed, and handed to UriHelper for loading the logo
     * image.
     */
    final Handler handler = new Handler();
    /**
     * Kept so galleryFetchDidFinish can dismiss the spinner opened by showSpinner; it stays null
     * when no fetch was started.
     */
    ProgressDialog mProgressDlg;
    /**
     * Set from the "pdf_url" extra and forwarded to SubjectSettingsActivity when a prayer is
     * downloaded.
     */
    String pdfAttachmentUrl;

    /**
     * Starts the asynchronous content download whose results come back through the galleryFetch
     * callbacks; it is disposed in onDestroy.
     */
    @Inject
    FetchContentUseCase fetchContentUseCase;

    /**
     * Requests a secure-feed subscription and reports the outcome to a SecureFeedStatusListener;
     * it is disposed in onDestroy.
     */
    @Inject
    SubscribeToSecureFeedUseCase subscribeToFeed;

    /**
     * Item ids for the category context menu, matched by onContextItemSelected. All three share
     * group 0.
     */
    private static final int kSubscribeToDefaultFeedCategory = 0;
    private static final int kSubscribeToCurrentFeedCategory = 1;
    private static final int kSubscribeToSelectedFeedCategory = 2;

    /**
     * Request code for SignInActivity; a successful result carries the category id back so
     * subscribe can run again.
     */
    static final int SIGN_IN = 45;

    /**
     * Any "invalidateSession" broadcast rebuilds the rows, so sign-in-dependent titles such as
     * "Sign in and Subscribe" pick up the new auth state.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("pm", "Broadcast received by GalleryDetailsActivity " + intent.getAction());

            refreshAdapter();
        }
    };

    /**
     * Runs on every return to the page. It looks up the stored feed again, and if the row is gone
     * or has no subject or no subscribed time, it clears subjectId and redraws rows and menu as
     * unsubscribed. The test is the inverse of the one onCreate uses to set subjectId.
     */
    @Override
    public void onStart() {
        super.onStart();

        // check that we are still subscribed to this feed
        if(feed != null && subjectId != null) {
            Feed dbFeed = null;

            Uri url = urlOfFeed();
            if (url != null) {
                dbFeed = Feed.findFeed(this, url.toString());
            }

            if (dbFeed == null || dbFeed.getSubject(this) == null || dbFeed.getSubscribedAt() == null) {
                subjectId = null;

                refreshAdapter();
                supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the two calls always pair.
        // RECEIVER_NOT_EXPORTED stops other apps from delivering to this receiver.
        ContextCompat.registerReceiver(this, mMessageReceiver,
new IntentFilter("net.dravodex.prayermate.invalidateSession"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Reads every extra into fields, picks the adapter, resolves the header text, then calls
     * refreshPage last, because refreshPage reads downloadedContent and the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("pm", this.getClass().toString());

        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated without a parent and added before setListAdapter, as ListView
        // requires on older platforms. Because it takes list position 0, onListItemClick shifts
        // positions by one.
        View v = inflater.inflate(R.layout.gallery_details, null);

        ListView lv = getListView();
        lv.addHeaderView(v);

        Bundle b = getIntent().getExtras();

        // A missing extras bundle behaves like an empty one: every containsKey check fails, feed
        // stays null and the plain DetailsAdapter shows prayer-mode rows.
        if(b == null)
            b = new Bundle();

        title = b.getString("title");
        setTitle(title);

        // The category name is looked up only when the id resolves to a category; otherwise
        // selectedCategoryName stays null and the "current category" context item is left out.
        if(b.containsKey("cid")) {
            defaultCategoryId = b.getLong("cid");
            Log.d("pm", "default cat id is" + defaultCategoryId );

            Category c = Category.getCategory(defaultCategoryId);
            if(c != null) {
                selectedCategoryName = c.getName();
                Log.d("pm", "selected cat name is" + selectedCategoryName );
            }
        }

        if (b.containsKey("current_request_code")) {
            currentRequestCode = b.getInt("current_request_code");
        }

        if (b.containsKey("show_url_scheme_message")) {
            needsUrlSchemeMessage = b.getBoolean("show_url_scheme_message");
        } else {
            needsUrlSchemeMessage = false;
        }

        if (b.containsKey("purchase_name")) {
            purchaseName = b.getString("purchase_name");
        }

        // The price arrives later, so the rows are rebuilt when it does, turning the inert
        // "purchase" row into a priced, clickable one. runOnUiThread keeps the rebuild on the main
        // thread whatever thread the callback uses, and the null return only satisfies the
        // callback's return type.
        if (purchaseName != null) {
            // fetch price
            billingManager.queryProductDetailsAsync(purchaseName, () -> {
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshAdapter();
                    }
                });

                return null;
            });
        }
        

        // Builds a GalleryFeed from the extras. Each optional field is set only when its key is
        // present, so absent keys keep the GalleryFeed defaults.
        if(b.containsKey("feed_url")) {
            feed = new GalleryFeed(title);
            feed.url = Uri.parse(b.getString("feed_url"));

            if(b.containsKey("secure_feed_url")) {
                feed.secureFeedUrl = Uri.parse(b.getString("secure_feed_url"));
            }

            if(b.containsKey("homepage")) {
                feed.homepage = b.getString("homepage");
            }
            if(b.containsKey("app_url")) {
                feed.appUrl = Uri.parse(b.getString("app_url"));
            }
            if(b.containsKey("approved")) {
                feed.approved = b.getBoolean("approved");
            }
            if(b.containsKey("notify_daily")) {
                feed.notifyDaily = b.getBoolean("notify_daily");
            }
            if(b.containsKey("sample_chapter_url")) {
                feed.sampleChapterUrl = Uri.parse(b.getString("sample_chapter_url"));
            }
            if(b.containsKey("notification_hour_utc")) {
                feed.notificationHourUTC = b.getInt("notification_hour_utc");
            }
            if(b.containsKey("relative_to_date")) {
                String dateString = b.getString("relative_to_date");
                // parseStartDate gives null for text not in yyyy-MM-dd form, and a null default
                // start date skips the start-date dialog entirely.
                feed.prayerPlanDefaultStartDate = parseStartDate(dateString);
            }

            if(b.containsKey("related_gallery_url")) {
                String relatedGalleryUrl = b.getString("related_gallery_url");

                // An empty string leaves relatedGalleryUrl unset, which hides the related-content
                // row and the matching button in the confirmation dialog.
                if(relatedGalleryUrl.length() > 0)
                    feed.relatedGalleryUrl = Uri.parse(relatedGalleryUrl);
            }

            // Pinned and weighting get explicit defaults (false and 0) only when a suggested
            // category name is given; they are read only when that category is created from the
            // context menu.
            if(b.containsKey("default_category_name")) {
                String catName = b.getString("default_category_name");
                feed.defaultCategoryName = catName;

                if(b.containsKey("default_category_pinned")) {
                    feed.defaultCategoryIsPinned = b.getBoolean("default_category_pinned");
                }
                else
                {
                    feed.defaultCategoryIsPinned = false;
                }

                if(b.containsKey("default_category_weighting")) {
                    feed.defaultCategoryWeighting = b.getInt("default_category_weighting");
                }
                else
                {
                    feed.defaultCategoryWeighting = 0;
                }
            }

            Feed dbFeed = null;

            // The lookup key is the secure URL when there is one, matching how onStart finds the
            // same row.
            Uri url = urlOfFeed();
            if (url != null) {
                dbFeed = Feed.findFeed(this, url.toString());
            }

            // Counts as subscribed only if the stored feed has both a subject and a subscribed
            // time; a stored but unsubscribed feed leaves subjectId null.
            if(dbFeed != null && dbFeed.getSubject(this) != null && dbFeed.getSubscribedAt() != null) {
                subjectId = dbFeed.getSubject(this).getId();
            }

            // reset lastSynced and request a sync of the stored feed
            if(dbFeed != null) {
                // Applies to any stored row, subscribed or not; the row is saved before the sync
                // is requested.
                dbFeed.setLastSynced(null);
                dbFeed.update();

                SyncAdapter.requestManualSync(this.getApplicationContext(), this.getPrayerMateApplication().getSyncAccount());
            }

            if(feed.url != null)
                ((PrayerMateApplication)this.getApplication()).analyticsEvent("View_feed_page", feed.url.toString(), feed.getAnalyticsArgs());
        }
        if(b.containsKey("category_name")) {
            currentCategoryName = b.getString("category_name");
            Log.d("pm", "currentCategoryName is..." + currentCategoryName);
        }
        // Only two names are accepted. Any other value closes the activity, and the return stops
        // the rest of onCreate from running against a null adapter.
        if(b.containsKey("listAdapterClass")) {
            String listAdapter = b.getString("listAdapterClass");
            if(listAdapter.equals("ChurchPromotionAdapter")) {
                mAdapter = new ChurchPromotionAdapter();
            } else if(listAdapter.equals("SubscriberPromotionAdapter")) {
                mAdapter = new SubscriberPromotionAdapter();
            } else {
                finish();
                return;
            }
        } else {
            mAdapter = new DetailsAdapter();
        }
        // From here mAdapter is always a DetailsAdapter or one of its subclasses, which the casts
        // below and in refreshPage and refreshAdapter rely on.
        setListAdapter(mAdapter);

        // if we are creating a details page for this type of adapter only show a static message
        String text = ((DetailsAdapter)mAdapter).getDefaultPageText();

        // if no page content has been specified for this adapter, fall back to the text passed into the activity
        if(text == null) {
            text = b.getString("text");
        }

        // With no text yet, a String kept across a configuration change is reused instead of
        // downloading again. Without one, the "url" extra starts a fetch; with no url either, the
        // content stays null and the header body is empty.
        if(text == null) {
            String configChangeArg = (String)getLastNonConfigurationInstance();

            if(configChangeArg != null || !b.containsKey("url")) {
                downloadedContent = configChangeArg;
            }
            else {
                String url = b.getString("url");

                showSpinner();
                // Returns at once, while the spinner covers the wait. galleryFetchSuccessful or
                // galleryFetchFailed follows, with galleryFetchDidFinish dismissing the spinner.
                fetchContentUseCase.executeDelegated(this, null, url);
            }
        }
        else
        {
            downloadedContent = text;
        }

        if(b.containsKey("image_url")) {
            String imageUrl = b.getString("image_url");
            downloadLogo(imageUrl);
        }

        if(b.containsKey("pdf_url")) {
            pdfAttachmentUrl = b.getString("pdf_url");
        }

        // Needed so showCategoryOptions can open the category choices with showContextMenu on the
        // list.
        registerForContextMenu(getListView());

        refreshPage();
    }

    /**
     * Builds two or three entries. The order counter only grows when an entry is added, so with no
     * selectedCategoryName the menu is Suggested (order 0) then Select (order 1).
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.v("ps", "onCreateContextMenu");

        int i = 0;
        menu.setHeaderTitle(getString(R.string.Select_category_title));
        menu.add(0, kSubscribeToDefaultFeedCategory, i++, getString(R.string.Select_category_action_Suggested, feed.defaultCategoryName));
        if(selectedCategoryName != null)
            menu.add(0, kSubscribeToCurrentFeedCategory, i++, getString(R.string.Select_category_action_Current, selectedCategoryName));
        menu.add(0, kSubscribeToSelectedFeedCategory, i++, getString(R.string.Select_category_action_Select));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items outside group 0 are consumed without any action.
        if(item.getGroupId() != 0) {
            return true;
        }

        switch (item.getItemId()) {
            case kSubscribeToDefaultFeedCategory:
                // The suggested category is found by name or created with the feed's pinned flag
                // and weighting, and its id is used to subscribe.
                Category cat = Category.findOrCreateCategoryByName(feed.defaultCategoryName, feed.defaultCategoryIsPinned, feed.defaultCategoryWeighting);
                subscribe(cat.getId());
                return true;
            case kSubscribeToCurrentFeedCategory:
                subscribe(defaultCategoryId);
                return true;
            case kSubscribeToSelectedFeedCategory:
                pickCategoryToSubscribe();
                return true;
        }

        return true;
    }

    private static final int kFeedActionsTitleOption = 0;
    private static final int kFeedViewPrayersOption = 1;
    private static final int kFeedSubscribeOption = 2;
    private static final int kFeedUnsubscribeOption = 3;
    private static final int kFeedPrayNowOption = 4;
    private static final int kFeedDownloadAppOption = 5;
    private static final int kFeedVisitHomepageOption = 6;
    private static final int NUM_FEED_OPTIONS = 7;

    private static final int kPrayerActionsTitleOption = 0;
    private static final int kPrayerDownloadOption = 1;
    private static final int kPrayerPreviewAttachmentOption = 2;
    private static final int NUM_PRAYER_OPTIONS = 3;

    /**
     * With a feed loaded: subscribed shows only Unsubscribe; unsubscribed and purchased (or free)
     * shows only Subscribe; unsubscribed and unpaid shows only Purchase. Without a feed, returning
     * false keeps the menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(feed != null) {
            final boolean isSubscribed = subjectId != null;

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.feed_menu, menu);

            MenuItem unsubscribeMenuItem = menu.findItem(R.id.action_unsubscribe);
            MenuItem subscribeMenuItem = menu.findItem(R.id.action_subscribe);
            MenuItem purchaseMenuItem = menu.findItem(R.id.action_purchase);

            if(isSubscribed)
            {
                subscribeMenuItem.setVisible(false);
                purchaseMenuItem.setVisible(false);
                unsubscribeMenuItem.setVisible(true);
            }
            else
            {
                unsubscribeMenuItem.setVisible(false);

                if (isPurchased()) {
                    subscribeMenuItem.setVisible(true);
                    purchaseMenuItem.setVisible(false);
                } else {
                    subscribeMenuItem.setVisible(false);
                    purchaseMenuItem.setVisible(true);
                }
            }

            return true;
        } else {
            super.onCreateOptionsMenu(menu);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Purchase and Subscribe share one handler, because subscribeAction itself branches on
            // whether the product is owned.
            case R.id.action_purchase:
                subscribeAction(getListView());
                return(true);

            case R.id.action_subscribe:
                subscribeAction(getListView());
                return(true);

            case R.id.action_unsubscribe:
                unsubscribe();
                return(true);
        }

        return(super.onOptionsItemSelected(item));
    }

    /**
     * The image loads through UriHelper into the header's logo view, using the shared handler.
     */
    void downloadLogo(final String imageUrl) {
        ImageView iv = findViewById(R.id.details_logo_image);
        UriHelper.loadImageFromUri(iv, imageUrl, handler);
    }

    /**
     * Called after new content arrives. The header title is always hidden, the body shows
     * downloadedContent, and the disclaimer follows the adapter's hasDisclaimer (hidden when there
     * is no adapter), before the rows are rebuilt.
     */
    void refreshPage()
    {
        TextView detailstitletv = findViewById(R.id.details_page_title);
        detailstitletv.setVisibility(View.GONE);

        TextView detailstv = findViewById(R.id.details_page_content);
        detailstv.setText(downloadedContent);

        View disclaimerView = (View)findViewById(R.id.details_page_disclaimer);
        if(mAdapter != null) {
            if(((DetailsAdapter)mAdapter).hasDisclaimer()) {
                disclaimerView.setVisibility(View.VISIBLE);
            } else {
                disclaimerView.setVisibility(View.GONE);
            }
        } else {
            disclaimerView.setVisibility(View.GONE);
        }

        refreshAdapter();
    }

    // rebuild the rows from the current adapter's items
    @Override
    protected void refreshAdapter()  {
        // getItems builds a fresh list from the current fields each call, so clearing first stops
        // old rows from staying alongside new ones.
        mAdapter.clear();
        mAdapter.addAllItems(((DetailsAdapter) mAdapter).getItems());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A new dialog is created for each call and kept in mProgressDlg for later dismissal.
     */
    void showSpinner()
    {
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setTitle(getString(R.string.downloading));
        mProgressDlg.setMessage(getString(R.string.feed_gallery_downloading_in_progress));
        mProgressDlg.show();
    }

    @Override
    public void galleryFetchDidFinish(Integer currentRequestCode) {
        if(mProgressDlg != null)
            mProgressDlg.dismiss();
    }

    @Override
    public void galleryFetchSuccessful(Integer currentRequestCode, String content) {
        downloadedContent = content;

        refreshPage();
    }

    /**
     * Non-cancelable, and its only button closes the activity, so a failed download leaves the
     * page.
     */
    @Override
    public void galleryFetchFailed(Integer currentRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(getString(R.string.error))
                .setMessage(getString(R.string.feed_gallery_problem_downloading_feed))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Request code 23 comes back to onActivityResult, which downloads the prayer into the returned
     * category.
     */
    public void pickCategoryToDownloadPrayer() {
        Intent myIntent = new Intent(this, CategorySelectorActivity.class);
        Bundle b = new Bundle();
        b.putString("intro","Select which category you would like to download this prayer into:");
        b.putBoolean("disable_groups", false);
        myIntent.putExtras(b);

        int requestCode = 23;
        startActivityForResult(myIntent, requestCode);
    }

    /**
     * Opens SubjectSettingsActivity with the prayer name, text, target category and optional PDF
     * URL, and a "sid" of 0.
     */
    public void downloadPrayer(Long cid) {
        Intent intent = new Intent();

        Bundle b = new Bundle();

        b.putLong("sid", 0L);

        b.putString("detailstext", downloadedContent);
        b.putString("name", title);
        b.putLong("cid", cid);

        if(pdfAttachmentUrl != null)
            b.putString("pdf_url", pdfAttachmentUrl);

        intent.setClass(this, SubjectSettingsActivity.class);
        intent.putExtras(b);

        startActivity(intent);
    }

    /**
     * Returns the prayer's name and text to the caller with RESULT_OK and closes the page; this is
     * used when isTWWYPrayerSelector is true.
     */
    public void selectPrayer() {
        Bundle b = new Bundle();
        b.putString("name", title);

        b.putString("detailstext", downloadedContent);

        Intent intent = new Intent();
        intent.putExtras(b);

        setResult(RESULT_OK, intent);
        finish();
    }

    public void visitHomepage() {
        // The homepage string is parsed to a Uri here; the row that calls this only exists when
        // the string is non-empty.
        Feed.visitHomepage(this, Uri.parse(feed.homepage), title, "Gallery_Feed_Visit_Homepage");
    }

    /**
     * The analytics event is logged even when nothing can open the link. The activity is started
     * only if some app resolves the intent, so a missing store app does nothing instead of
     * throwing.
     */
    public void downloadApp()
    {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, feed.appUrl);

        ((PrayerMateApplication)this.getApplication()).analyticsEvent("Gallery_Feed_Download_App", title);

        if (getPackageManager().queryIntentActivities(marketIntent, 0).size() > 0) {
            startActivity(marketIntent);
        }
    }

    /**
     * Request code 19 comes back to onActivityResult, which reads the chosen category and optional
     * start date and then calls subscribe.
     */
    public void pickCategoryToSubscribe() {
        Intent myIntent = new Intent(this, CategorySelectorActivity.class);
        Bundle b = new Bundle();

        b.putString("intro","After subscribing to this feed a new subject will be created for you. Select which category this subject should be added to:");
        myIntent.putExtras(b);

        int requestCode = 19;
        startActivityForResult(myIntent, requestCode);
    }

    /**
     * Opened from the confirmation dialog's reminders button, which exists only for feeds with
     * daily notifications.
     */
    void openRemindersPage() {
        ((PrayerMateApplication)this.getApplication()).analyticsEvent("Open_reminders_after_subscribe", feed.url.toString(), feed.getAnalyticsArgs());

        Intent intent = new Intent(this, RemindersActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the category, and any chosen start date as yyyy-MM-dd, to SignInActivity. A RESULT_OK
     * carrying "cid" re-enters subscribe, which then finds a signed-in user.
     */
    protected void signInAndSubscribe(Long cid) {
        Bundle params = new Bundle();
        params.putString("Source", "SecureFeed");
        getPrayerMateApplication().analyticsEvent("Sign_in", "", params);

        Intent myIntent = new Intent();
        Bundle b = new Bundle();
        b.putLong("cid", cid);
        if (selectedStartDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String startDateText = dateFormat.format(selectedStartDate);
            b.putString("start_date", startDateText);
        }
        myIntent.putExtras(b);
        myIntent.setClass(this, SignInActivity.class);

        startActivityForResult(myIntent, SIGN_IN);
    }

    /**
     * Secure feeds without a signed-in, non-anonymous user go to sign-in first. Otherwise the
     * stored subscription is created, the rows switch to subscribed, and the confirmation comes
     * either straight away (plain feeds) or after the secure-status callback.
     */
    public void subscribe(final Long cid) {

        if (needsSignIn()) {
            signInAndSubscribe(cid);
            return;
        }

        final Feed f = Feed.subscribe(this, feed, cid, selectedStartDate);

        // subjectId is set before refreshAdapter, so the rebuilt rows already show the subscribed
        // actions.
        subjectId = f.getSubject(this).getId();

        refreshAdapter();

        PrayerMateApplication app = (PrayerMateApplication)this.getApplication();
        Bundle params = f.getAnalyticsParams();
        app.analyticsEvent("Subscribe_to_feed", feed.url.toString(), params);
        app.analyticsEvent("Fetch_json_feed", feed.url.toString(), params);

        final Category cat = Category.getCategory(cid);

        // Plain feeds are confirmed at once, since nothing is pending approval.
        if (!feed.isSecureFeed()) {
            confirmSubscriptionInCat(f, cat);
            return;
        }

        Log.v("Secure", "About to request secure subscription: " + f.getPendingApproval());
        // Pending and subscribed both lead to the confirmation dialog, which words itself by the
        // feed's pending flag. Errors and rejections get their own messages.
        SecureFeedStatusListener listener = new SecureFeedStatusListener() {
            @Override
            public void secureFeedStatusUpdateError(@NonNull Feed feed) {
                showSubscriptionError();
            }

            @Override
            public void secureFeedStatusPending(@NonNull Feed feed) {
                Log.v("Secure", "Status pending: " + feed.getPendingApproval());
                confirmSubscriptionInCat(feed, cat);
            }

            @Override
            public void secureFeedStatusRejected() {
                showSubscriptionRejected();
            }

            @Override
            public void secureFeedStatusSubscribed(@NonNull Feed updatedFeed) {
                Log.v("Secure", "Status subscribed: " + updatedFeed.getPendingApproval());
                confirmSubscriptionInCat(updatedFeed, cat);
            }
        };

        subscribeToFeed.executeDelegated(f, listener);
    }

    protected void showSubscriptionError() {
        MainActivity.showHelpMessage(this, getString(R.string.error), getString(R.string.Feed_view_subscribe_error_body));
    }

    void showSubscriptionRejected() {
        MainActivity.showHelpMessage(this,
                getString(R.string.Feed_view_Secure_feed_rejected_title),
                getString(R.string.Feed_view_Secure_feed_rejected_body));
    }

    /**
     * The parameter feed (the stored or updated one) decides pending or approved wording, while
     * this.feed (the gallery entry) decides notification text and the extra buttons. For example,
     * a pending feed with notifyDaily and a related URL shows the pending message plus the
     * notification line, with OK, related-content and reminders buttons.
     */
    protected void confirmSubscriptionInCat(final Feed feed, final Category cat) {
        String title;
        String message;

        if (feed.getPendingApproval()) {
            title = getString(R.string.Feed_view_Subscribed_pending_title);
            message = getString(R.string.Feed_view_Subscribed_pending_message, cat.getName());
        } else {
            title = getString(R.string.Feed_view_Subscribed_title);
            message = getString(R.string.Feed_view_Subscribed_message_Android, cat.getName());
        }

        if (Boolean.TRUE.equals(this.feed.notifyDaily)) {
            message += "\n\n" + getString(R.string.Feed_view_Subscribed_with_notifications);

            // ensure reminders are scheduled
            AlarmReceiver.rescheduleReminders(getBaseContext());
        }

        if (needsUrlSchemeMessage) {
            message += "\n\n";
            if (feed.getPendingApproval()) {
                message += getString(R.string.Feed_pending_using_url_scheme);
            } else {
                message += getString(R.string.subscribed_to_feed_using_url_scheme);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        if(this.feed.relatedGalleryUrl != null) {
            builder.setNeutralButton(
                    getString(R.string.Feed_gallery_view_related_content),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            viewRelatedContent();
                        }
                    });
        }

        if (Boolean.TRUE.equals(this.feed.notifyDaily)) {
            builder.setNegativeButton(
                    getString(R.string.Feed_view_Subscribed_View_reminders),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openRemindersPage();
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.show();
        // Redraws the toolbar so Subscribe or Purchase gives way to Unsubscribe now that subjectId
        // is set.
        supportInvalidateOptionsMenu();

        // trigger a sync
        SyncAdapter.requestManualSync(this.getApplicationContext(), this.getPrayerMateApplication().getSyncAccount());
    }

    /**
     * With a known subject, logs analytics, unsubscribes its feed if it has one, clears subjectId
     * and redraws. A sync is requested in every case, even when no subject was found.
     */
    public void unsubscribe() {
        Log.v("pm", "Unsubscribe");

        PrayerMateApplication app = (PrayerMateApplication)this.getApplication();
        final Subject s = Subject.getSubject(this, subjectId);

        if(s != null) {
            Feed f = s.getFeed();

            // A subject without a feed still logs the event, using an empty bundle.
            Bundle params = f != null ? f.getAnalyticsParams() : new Bundle();
            params.putString("Method", "Gallery");
            app.analyticsEvent("Unsubscribe_from_feed", feed.url.toString(), params);

            if(f != null) {
                f.unsubscribe();
            }

            subjectId = null;

            refreshAdapter();
            supportInvalidateOptionsMenu();
        }

        SyncAdapter.requestManualSync(this.getApplicationContext(), app.getSyncAccount());
    }

    /**
     * Opens the main screen as a launcher-style start with just this card's subject id, so praying
     * is limited to that subject.
     */
    public void prayNow(Card c) {

        Bundle b = new Bundle();
        b.putLongArray("subject_ids", new long[]{c.getSubjectId()});

        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.setAction(Intent.ACTION_MAIN);
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        myIntent.putExtras(b);

        startActivity(myIntent);
    }

    /**
     * Opens the subject's card list; the row that calls this is only built while subjectId is set.
     */
    public void viewFeedSubject() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putLong("sid", subjectId);

        intent.setClass(this, SubjectCardsActivity.class);
        intent.putExtras(b);

        startActivity(intent);
    }

    /**
     * Date.equals compares exact milliseconds, so only dates at midnight this morning or tomorrow
     * get the Today or Tomorrow label. Any other date is formatted like "5 March 2024" in the
     * default locale.
     */
    private String formatStartDate(Date date) {
        Date today = PMDateHelper.midnightThisMorning();
        Date tomorrow = PMDateHelper.dateByAddingDaysTo(today, 1);

        if (date.equals(today)) {
            return getString(R.string.Last_seen_Today);
        } else if (date.equals(tomorrow)) {
            return getString(R.string.Tomorrow);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
            return sdf.format(date);
        }
    }

    /**
     * Records the date, then moves on to the category step of subscribing.
     */
    private void selectStartDate(Date date, View v) {
        Log.v(TAG, "Selected start date " + date);
        selectedStartDate = date;
        showCategoryOptions(v);
    }

    /**
     * The list holds a prompt at index 0, the n date options at 1..n and "any date" at n+1. With 3
     * options: 5 entries, a tap on 2 picks options.get(1), a tap on 4 opens the date picker, and a
     * tap on 0 does nothing.
     */
    private void showStartDateOptions(final View v) {
        final List<Date> options = Feed.getStartDateOptionsFrom(feed.prayerPlanDefaultStartDate);

        String opts[] = new String[options.size() + 2];

        opts[0] = getString(R.string.Prayer_plan_Select_start_date_body);

        for (int i = 0; i < options.size(); i++) {
            opts[i + 1] = formatStartDate(options.get(i));
        }

        opts[options.size() + 1] = getString(R.string.Prayer_plan_Choose_any_date);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setTitle(getString(R.string.Prayer_plan_Select_start_date_title))
            .setItems(opts, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which >= 1 && which <= options.size()) {
                        selectStartDate(options.get(which - 1), v);
                    } else if (which == options.size() + 1) {
                        selectManualStartDate(v);
                    }
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                }
            })
            .setCancelable(true);


        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Single-date selection with a cancel-only menu. The result comes back under SELECT_START_DATE
     * as a "dates" string list.
     */
    private void selectManualStartDate(final View v) {
        Intent dateselect = new Intent();

        Bundle b = new Bundle();
        b.putBoolean("isSingleSelect", true);
        b.putInt("menuResource", R.menu.menu_cancel);

        dateselect.setClass(this, DateSelectorActivity.class);
        dateselect.putExtras(b);

        startActivityForResult(dateselect, SELECT_START_DATE);
    }

    private static final int SELECT_START_DATE = 50;

    /**
     * The start-date step is offered only when the feed has a default plan start date; otherwise
     * it goes straight to the category step.
     */
    private void subscribeToFeedAction(View v) {
        if (this.feed.prayerPlanDefaultStartDate != null) {
            showStartDateOptions(v);
        } else {
            showCategoryOptions(v);
        }
    }

    /**
     * Without a suggested name, or when the current category already matches it (ignoring case),
     * no menu is needed: subscribe to defaultCategoryId if known, else open the category selector.
     * For example, suggested "Family" with current "family" subscribes directly.
     */
    private void showCategoryOptions(View v) {
        boolean suggestedExists = this.feed.defaultCategoryName != null && this.feed.defaultCategoryName.length() > 0;

        if(!suggestedExists || (
                this.selectedCategoryName != null &&
                        this.selectedCategoryName.equalsIgnoreCase(this.feed.defaultCategoryName))) {
            if(this.defaultCategoryId != null) {
                this.subscribe(defaultCategoryId);
            } else {
                this.pickCategoryToSubscribe();
            }
        } else {
            v.showContextMenu();
        }
    }

    /**
     * When not purchased, purchaseName is always non-null, because isPurchased returns true when
     * it is null. After a purchase the callback refreshes the rows and continues the same way an
     * owned product would.
     */
    void subscribeAction(final View v) {
        Log.v("pm", "Subscribe");

        if (isPurchased()) {
            if (feed.isSecureFeed()) {
                showSecureFeedDataProtectionWarning(v);
            } else {
                subscribeToFeedAction(v);
            }
        } else if (purchaseName != null) {
            billingManager.purchaseProduct(this, purchaseName, result -> {
                mAdapter.notifyDataSetChanged();

                if (feed.isSecureFeed()) {
                    showSecureFeedDataProtectionWarning(v);
                } else {
                    subscribeToFeedAction(v);
                }
            });
        }
    }

    /**
     * OK continues to the start-date and category steps; Cancel only logs and ends the flow.
     */
    protected void showSecureFeedDataProtectionWarning(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GalleryDetailsActivity.this);

        builder
                .setTitle(getString(R.string.Secure_feed_Approval_required_title))
                .setMessage(getString(R.string.Secure_feed_Approval_required_body))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getPrayerMateApplication().analyticsEvent("Secure_feed_request");
                        subscribeToFeedAction(v);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getPrayerMateApplication().analyticsEvent("Secure_feed_noshare");
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens a new gallery for the related URL, passing the current category along so it can be
     * reused there.
     */
    private void viewRelatedContent() {
        getPrayerMateApplication().analyticsEvent("View_related_content");

        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("url", this.feed.relatedGalleryUrl.toString());

        if(defaultCategoryId != null) {
            b.putLong("cid", defaultCategoryId);
        }

        intent.setClass(GalleryDetailsActivity.this, GalleryActivity.class);
        intent.putExtras(b);

        startActivity(intent);
    }

    /**
     * ACTION_SENDTO with a mailto Uri limits the chooser to email apps. Newlines in the body
     * become HTML line breaks, with the category name inserted into the template.
     */
    public void submitDetails() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "info@app-support.example", null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Prayer gallery submission request");

        String categoryName = currentCategoryName;

        String body = (String.format(getString(R.string.Submit_feed_email_Page_Text_Android),categoryName)).replace("\n", "<br/>\n");

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Uses ACTION_SEND with the message/rfc822 type to target email apps; the body's newlines are
     * converted to HTML breaks.
     */
    public void emailPastor() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.Subject_for_pastors_email_Page_Text));
        String text = (getString(R.string.Instructions_for_pastors_Page_Text_Android)).replace("\n", "<br/>\n");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * The activity is only started when some app can handle the URL, so nothing happens when none
     * can.
     */
    public void visitSite(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        }
    }

    /**
     * Request codes: 19 is subscribe after category pick, 23 is prayer download after category
     * pick, SIGN_IN resumes subscribing, and SELECT_START_DATE picks a start date. Codes 19 and 23
     * act on any returned data, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 19:
                if(data != null) {
                    Bundle b = data.getExtras();
                    Long cid = b.getLong("cid");

                    // A start date returned by the selector replaces any earlier choice before
                    // subscribing.
                    if (b.containsKey("start_date")) {
                        selectedStartDate = parseStartDate(b.getString("start_date"));
                    }

                    subscribe(cid);
                }
                break;
            case 23:
                if(data != null) {
                    Bundle b = data.getExtras();
                    downloadPrayer(b.getLong("cid"));
                }
                break;
            case SIGN_IN:
                Log.v(TAG, "SIGN_IN_FOR_SECURE_FEED_SUBSCRIBE result " + resultCode);
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null && b.containsKey("cid")) {
                        Long cid = b.getLong("cid");
                        subscribe(cid);
                    }
                }
                break;
            case SELECT_START_DATE:
                Log.v(TAG, "SELECT_START_DATE result " + resultCode);
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null && b.containsKey("dates")) {
                        ArrayList<String> dates = b.getStringArrayList("dates");
                        if (dates != null && dates.size() > 0) {
                            // Only the first selected date is used, and only if it parses. The
                            // list view is passed on because showCategoryOptions may need it for
                            // the context menu.
                            Date date = DateSelectorActivity.parseDateString(dates.get(0));
                            if (date != null) {
                                selectStartDate(date, getListView());
                            }
                        }
                    }
                }
                break;
            default:
                Log.v("pm", "unknown requestCode");
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Both use cases are released before super.onDestroy so none of their work continues past
        // this activity.
        fetchContentUseCase.dispose();
        subscribeToFeed.dispose();

        super.onDestroy();
    }

    /**
     * Free feeds (no product name) count as purchased; paid ones ask the billing manager.
     */
    boolean isPurchased() {
        if (purchaseName == null) {
            return true;
        } else {
            return billingManager.hasPurchasedProduct(purchaseName);
        }
    }

    /**
     * Only secure feeds need sign-in, and both a missing user and an anonymous one count as not
     * signed in.
     */
    protected boolean needsSignIn() {
        if (feed != null && feed.isSecureFeed()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            if (user == null || user.isAnonymous()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Prefers the secure URL. This is the key for looking up the stored Feed in onCreate and
     * onStart, and it is null when there is no feed.
     */
    protected Uri urlOfFeed() {
        if (feed != null) {
            if (feed.secureFeedUrl != null) {
                return feed.secureFeedUrl;
            } else {
                return feed.url;
            }
        } else {
            return null;
        }
    }

    /**
     * Position 0 is the header, so row n maps to adapter item n - 1; for example, a tap at
     * position 2 runs item 1's handler. Rows without a handler only log.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(mAdapter != null && position > 0) {
            Item2 item = mAdapter.getItem(position - 1);

            if(item != null && item.onClick != null) {
                item.onClick.OnClick(position - 1, v);
            } else {
                Log.v("pm", "unknown");
            }
        }
    }

    /**
     * Wraps the sample page in a one-section, one-item gallery JSON built from the feed label and
     * page URL, and opens it with the action menu disabled.
     */
    protected void showSampleChapter(Uri pageUrl) {
        Bundle bundle = feed.getAnalyticsArgs();
        getPrayerMateApplication().analyticsEvent("Gallery_Feed_Sample_chapter", feed.url.toString(), bundle);

        JSONObject json = new JSONObject();
        try {
            json.put("label", feed.label.toString());
            json.put("prayer_url", pageUrl.toString());
            json.put("markdown", true);
        } catch (JSONException e) {
        }

        String content = "{\"sections\":[{\"title\":\"\", \"items\":[ " + json.toString() + " ]}]}";
        Log.v("JSON", content);

        Intent intent = new Intent();

        Bundle b = new Bundle();
        b.putString("title", feed.label.toString());
        b.putInt("item_index", 1);
        b.putString("gallery_content", content);
        b.putBoolean("disable_action_menu", true);

        intent.setClass(this, MulticardGalleryActivity.class);
        intent.putExtras(b);

        startActivityForResult(intent, 39);
    }

    /**
     * Strict yyyy-MM-dd in the US locale; unparseable text yields null, which callers treat as "no
     * start date".
     */
    Date parseStartDate(String startDateText) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return sdf.parse(startDateText);
        } catch (ParseException e) {
            // ignore
        }
        return null;
    }

    /**
     * Builds the action rows from the activity's current fields. The base class covers feed and
     * prayer pages, and subclasses replace the rows and header text for promotion pages.
     */
    private class DetailsAdapter extends RowsAdapter2 {
        public ArrayList<Item2> getItems() {
            ArrayList<Item2> items = new ArrayList<Item2>();

            // Always the first row, so items.size() used as each row's index matches its list
            // position.
            items.add(new Item2(getString(R.string.Feed_view_Actions), items.size(), Item2.EditItemType.Seperator));

            if(feed != null) {
                final boolean isSubscribed = subjectId != null;
                // The subject is loaded only when subscribed, so s is null for unsubscribed feeds
                // and may also be null if the id no longer resolves.
                final Subject s = isSubscribed == false ? null : Subject.getSubject(GalleryDetailsActivity.this, subjectId);

                if(isSubscribed == false)
                {
                    if(feed.sampleChapterUrl != null) {
                        Item2 subscriptionItem = new Item2(getString(R.string.Feed_view_View_sample_chapter), items.size(), Item2.EditItemType.Item);
                        subscriptionItem.onClick = new Item2.OnItemClickedListener() {
                            @Override
                            public void OnClick(int position, View v) {
                                showSampleChapter(feed.sampleChapterUrl);
                            }
                        };
                        items.add(subscriptionItem);
                    }

                    // The title starts as the generic purchase text and stays disabled unless the
                    // feed is owned (subscribe or sign-in title) or a price is known (priced
                    // purchase title). A paid feed whose price has not loaded shows an inert row
                    // until the price callback rebuilds it.
                    String subscriptionTitle = getString(R.string.IAP_Purchase_feed);
                    boolean subscriptionEnabled = false;

                    if (isPurchased()) {
                        if (needsSignIn()) {
                            subscriptionTitle = getString(R.string.Feed_view_action_Sign_in_and_Subscribe);
                        } else {
                            subscriptionTitle = getString(R.string.new_subject_subscribe);
                        }
                        subscriptionEnabled = true;

                    } else if (purchaseName != null) {

                        String price = billingManager.getSkuPrice(purchaseName);
                        if (price != null) {
                            subscriptionTitle = getString(R.string.IAP_Purchase_for_Amount, price);
                            subscriptionEnabled = true;
                        }
                    }

                    Item2 subscriptionItem = new Item2(subscriptionTitle, items.size(), Item2.EditItemType.Item);
                    if (subscriptionEnabled) {
                        subscriptionItem.onClick = new Item2.OnItemClickedListener() {
                            @Override
                            public void OnClick(int position, View v) {
                                subscribeAction(v);
                            }
                        };
                    }

                    items.add(subscriptionItem);
                }
                else
                {
                    Feed f = s == null ? null : s.getFeed();
                    // A pending secure subscription shows a status row with no click handler in
                    // place of Unsubscribe.
                    if (f != null && f.getPendingApproval()) {
                        items.add(new Item2(getString(R.string.Feed_view_action_Pending_approval), items.size(), Item2.EditItemType.Item));
                    } else {
                        Item2 unsubscribeItem = new Item2(getString(R.string.Subj_settings_Unsubscribe), items.size(), Item2.EditItemType.Item);
                        unsubscribeItem.onClick = new Item2.OnItemClickedListener() {
                            @Override
                            public void OnClick(int position, View v) {
                                unsubscribe();
                            }
                        };
                        items.add(unsubscribeItem);
                    }
                }

                if(feed.appUrl != null) {
                    Item2 appItem = new Item2(getString(R.string.Subj_settings_Download_app), items.size(), Item2.EditItemType.Item);
                    appItem.onClick = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int position, View v) {
                            Log.v("pm", "Download app");
                            downloadApp();
                        }
                    };
                    items.add(appItem);
                }

                if(isSubscribed) {
                    if(s != null) {
                        // "Pray now" appears only when the subject has a card for today; the card
                        // is captured for the click handler.
                        final Card currentFeedCard = s.getFeedCardForToday(GalleryDetailsActivity.this);
                        if(currentFeedCard != null) {
                            Item2 pnowItem = new Item2(getString(R.string.Pray_now), items.size(), Item2.EditItemType.Item);
                            pnowItem.onClick = new Item2.OnItemClickedListener() {
                                @Override
                                public void OnClick(int position, View v) {
                                    Log.v("pm", "Pray now");
                                    if(currentFeedCard != null)
                                        prayNow(currentFeedCard);
                                }
                            };
                            items.add(pnowItem);
                        }
                    }

                    if(feed.relatedGalleryUrl != null) {
                        Item2 relatedItem = new Item2(getString(R.string.Feed_gallery_view_related_content), items.size(), Item2.EditItemType.Item);
                        relatedItem.onClick = new Item2.OnItemClickedListener() {
                            @Override
                            public void OnClick(int position, View v) {
                                viewRelatedContent();
                            }
                        };
                        items.add(relatedItem);
                    }

                }

                if(feed.homepage != null && feed.homepage.length() > 0) {
                    Item2 homeItem = new Item2(getString(R.string.Feed_view_action_Visit_homepage), items.size(), Item2.EditItemType.Item);
                    homeItem.onClick = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int position, View v) {
                            Log.v("pm", "Visit homepage");
                            visitHomepage();
                        }
                    };
                    items.add(homeItem);
                }

                if(isSubscribed) {
                    Item2 prayerItem = new Item2(getString(R.string.Feed_view_Go_to_subject), items.size(), Item2.EditItemType.Item);
                    prayerItem.onClick = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int position, View v) {
                            Log.v("pm", "Go to subject");
                            viewFeedSubject();
                        }
                    };
                    items.add(prayerItem);
                }
            }
            else
            {
                // Prayer mode offers either returning the prayer to the caller or downloading it.
                // The download skips the category picker when a category id was passed in.
                if(isTWWYPrayerSelector()) {
                    Item2 selectItem = new Item2(getString(R.string.Action_select_prayer), items.size(), Item2.EditItemType.Item);
                    selectItem.onClick = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int position, View v) {
                            selectPrayer();
                        }
                    };
                    items.add(selectItem);
                } else {
                    Item2 downloadItem = new Item2(getString(R.string.download_prayer), items.size(), Item2.EditItemType.Item);
                    downloadItem.onClick = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int position, View v) {
                            if(defaultCategoryId != null)
                                downloadPrayer(defaultCategoryId);
                            else
                                pickCategoryToDownloadPrayer();
                        }
                    };
                    items.add(downloadItem);
                }
            }

            return items;
        }

        /**
         * The base constructor starts with an empty list, then fills it through getItems. Dynamic
         * dispatch means a subclass's getItems supplies these first rows too.
         */
        public DetailsAdapter() {
            super(GalleryDetailsActivity.this, new ArrayList<Item2>());
            addAllItems(getItems());
        }

        /**
         * True only when the activity was started with request code 38 in its extras.
         */
        public boolean isTWWYPrayerSelector() {
            return currentRequestCode != null && currentRequestCode == 38;
        }
        /**
         * The disclaimer shows for feeds whose label differs, ignoring case, from one fixed label.
         * Prayer pages without a feed never show it.
         */
        public boolean hasDisclaimer() {
            return (feed != null && !feed.getLabel().equalsIgnoreCase("prayermate"));
        }
        /**
         * Null tells onCreate to fall back to the "text" extra or downloaded content.
         */
        public String getDefaultPageText() {
            return null;
        }
    }

    /**
     * Promotion page with fixed header text and two rows: submit details by email and open a web
     * page. It never shows a disclaimer.
     */
    private class ChurchPromotionAdapter extends DetailsAdapter {
        static final int NUM_ACTIONS = 2;
        static final int kEmailAction = 0;
        static final int kViewWebsiteAction = 1;

        public ArrayList<Item2> getItems() {
            ArrayList<Item2> items = new ArrayList<Item2>();

            items.add(new Item2("ACTIONS", items.size(), Item2.EditItemType.Seperator));

            Item2 i = new Item2("Submit details", items.size(), Item2.EditItemType.Item);
            i.iconName = "notepad";
            i.iconType = Item2.IconType.Drawable;
            i.onClick = new Item2.OnItemClickedListener() { public void OnClick(int position, View v) {
                submitDetails();
            }};
            items.add(i);

            i = new Item2("Visit app-home.example", items.size(), Item2.EditItemType.Item);
            i.iconName = "globe1";
            i.iconType = Item2.IconType.Drawable;
            i.onClick = new Item2.OnItemClickedListener() { public void OnClick(int position, View v) {
                ((PrayerMateApplication)getApplication()).analyticsEvent("See_Your_Church_Open_PrayerMateNet");
                visitSite("http://www.app-home.example/publishers");
            }};
            items.add(i);

            return items;
        }
        public boolean hasDisclaimer() {
            return false;
        }
        public String getDefaultPageText() {
            return getString(R.string.For_Publishers_Page_Text);
        }
    }

    /**
     * Promotion page with fixed header text and three rows: email instructions, open printable
     * instructions, and submit details. It never shows a disclaimer.
     */
    private class SubscriberPromotionAdapter extends DetailsAdapter {
        static final int NUM_ACTIONS = 3;
        static final int kEmailAction = 0;
        static final int kViewWebsiteAction = 1;
        static final int kSubmitAction = 2;

        public ArrayList<Item2> getItems() {
            ArrayList<Item2> items = new ArrayList<Item2>();

            items.add(new Item2("ACTIONS", items.size(), Item2.EditItemType.Seperator));

            Item2 item = new Item2("Email these details", items.size(), Item2.EditItemType.Item);
            item.iconName = "envelope";
            item.iconType = Item2.IconType.Drawable;
            item.onClick = new Item2.OnItemClickedListener() { public void OnClick(int position, View v) {
                emailPastor();
            }};
            items.add(item);

            item = new Item2("View printable instructions", items.size(), Item2.EditItemType.Item);
            item.iconName = "globe1";
            item.iconType = Item2.IconType.Drawable;
            item.onClick = new Item2.OnItemClickedListener() { public void OnClick(int position, View v) {
                ((PrayerMateApplication)getApplication()).analyticsEvent("Church_Member_Printable_Instructions");
                visitSite("http://www.maker-blog.example/instructions/");
            }};
            items.add(item);

            item = new Item2("Submit your details", items.size(), Item2.EditItemType.Item);
            item.iconName = "notepad";
            item.iconType = Item2.IconType.Drawable;
            item.onClick = new Item2.OnItemClickedListener() { public void OnClick(int position, View v) {
                submitDetails();
            }};
            items.add(item);

            return items;
        }
        public boolean hasDisclaimer() {
            return false;
        }
        public String getDefaultPageText() {
            return getString(R.string.For_Subscribers_Page_Text);
        }
    }
}
