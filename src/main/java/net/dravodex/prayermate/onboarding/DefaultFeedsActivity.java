/*
 * Onboarding screen that shows the default gallery feed and, when the done button is pressed,
 * creates starter content. On creation it fills its views from the static defaultFeed. Only if no
 * feed is held does it show a progress dialog and ask FetchGalleryFeedUseCase for the default feed
 * URL, with this activity as the delegate. A successful fetch stores the feed statically and
 * refreshes the views, and the finish callback hides the dialog. The done button adds default
 * subjects and cards to two lists found by localized name, subscribes to a feed, requests a manual
 * sync and closes the screen.
 */
package net.dravodex.prayermate.onboarding;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.Date;
import java.util.UUID;

import javax.inject.Inject;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.gallery.GalleryFeedFetcherDelegate;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.util.UriHelper;

/**
 * Calls feed detection webservice and populates the first page in the Walkthrough
 */
@AndroidEntryPoint
public class DefaultFeedsActivity extends Hilt_DefaultFeedsActivity implements GalleryFeedFetcherDelegate {

    /**
     * Tracks the currently shown dialog so hideSpinner can dismiss it; null when none is showing.
     */
    ProgressDialog mProgressDlg;
    /**
     * Built on the thread that creates the activity and passed to image loading for the feed logo.
     */
    final Handler handler = new Handler();
    /**
     * Action code passed to executeDelegated and handed back to the delegate callbacks, which here
     * do not check it.
     */
    protected static final int FETCH_FEED_DETAILS = 1;
    /**
     * Static, so a fetched or preset feed outlives this activity and lets later instances skip the
     * network fetch.
     */
    public static GalleryFeed defaultFeed;
    private static final String TAG = "DefaultFeed";

    @Inject
    FetchGalleryFeedUseCase fetchGalleryFeed;

    @Override
    protected boolean hasHomeButton() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nothing shows the dialog again on restart, so a fetch still running when the user
        // returns continues without a spinner.
        hideSpinner();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_feeds);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setIcon(R.drawable.mini_cat_image_world_mission);
        }

        Button b = (Button) findViewById(R.id.intro_btn_done);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDefaultContent();
            }
        });
        // Renders straight away from whatever defaultFeed holds; with none, the logo is hidden
        // until a fetch succeeds.
        updateDefaultFeedDetails();
        initiateFetch();

    };


    @Override
    protected void onDestroy() {
        fetchGalleryFeed.dispose();
        super.onDestroy();
    }



    public void showSpinner() {
        // Each call creates a new dialog and only the latest is tracked for dismissal.
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setTitle(this.getString(R.string.downloading));
        mProgressDlg.setMessage(this.getString(R.string.feed_gallery_downloading_in_progress));
        mProgressDlg.show();
    }

    public void hideSpinner() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    protected void initiateFetch() {
        // A feed already held, fetched earlier or set through setPreinstalledFeed, is shown
        // without fetching again.
        if (defaultFeed != null) {
            updateDefaultFeedDetails();
        } else {
            showSpinner();
            fetchGalleryFeed.executeDelegated(this, FETCH_FEED_DETAILS, Feed.defaultFeedUrl());
        }
    }


    public void galleryFeedFetchDidFinish(Integer action) {
        hideSpinner();
    }

    public void galleryFeedFetchSuccessful(Integer action, GalleryFeed feed) {
        Log.v(TAG, "galleryFeedFetchSuccessful: " + feed.getLabel());
        DefaultFeedsActivity.defaultFeed = feed;
        updateDefaultFeedDetails();
    }

    /**
     * Failure is only logged; the screen keeps its fallback state with the logo hidden.
     */
    public void galleryFeedFetchFailed(Integer action) {
        Log.v(TAG, "galleryFeedFetchFailed");
    }

    protected void updateDefaultFeedDetails() {
        TextView name = (TextView) findViewById(R.id.default_feed_label);
        TextView subtitle = (TextView) findViewById(R.id.default_feed_description);
        TextView otherCount = (TextView) findViewById(R.id.additional_feeds_count);
        ImageView logo = (ImageView) findViewById(R.id.default_feed_logo);
        if (DefaultFeedsActivity.defaultFeed != null) {
            name.setText(DefaultFeedsActivity.defaultFeed.getLabel());
            subtitle.setText(DefaultFeedsActivity.defaultFeed.subtitle);
            // The screen title is replaced only by a non-empty category name.
            if (DefaultFeedsActivity.defaultFeed.defaultCategoryName != null && DefaultFeedsActivity.defaultFeed.defaultCategoryName.length() > 0) {
                setTitle(DefaultFeedsActivity.defaultFeed.defaultCategoryName);
            }

            if (DefaultFeedsActivity.defaultFeed.iconUri != null) {

                logo.setVisibility(View.VISIBLE);
                UriHelper.loadImageFromUri(logo, DefaultFeedsActivity.defaultFeed.iconUri.toString(), handler);

            } else {
                logo.setVisibility(View.GONE);
            }
        } else {
            logo.setVisibility(View.GONE);
        }

        // The other-feeds count is fixed at 3 and does not depend on the fetched feed.
        otherCount.setText(getString(R.string.Onboarding_other_feeds_count, 3));
    }

    protected Card createDefaultCard(Category list, String subjectTitle, String text) {
        return createDefaultCard(list,subjectTitle,text,null);
    }
    /**
     * Saves a subject in the list, then its cards, each card in its own random stack group. With a
     * preceding text, that card gets stack order 0 and the main card 1. With null or empty
     * preceding text, only the main card is made, at order 0.
     */
    protected Card createDefaultCard(Category list, String subjectTitle, String text, String precedingText) {
        Subject subject = Subject.createSubject(this, false);
        subject.setName(subjectTitle);
        subject.setCategory(list);
        // The subject is saved before any card references it.
        subject.update();
        int stackOrder = 0;
        if (precedingText != null && precedingText.length()>0) {
            Card precedingCard = Card.createCard(this);
            precedingCard.setSubject(subject);
            precedingCard.setText(precedingText);
            precedingCard.setStackOrder(0);
            precedingCard.setStackGroup(UUID.randomUUID().toString());
            precedingCard.update();
            stackOrder = 1;
        }

        Card card = Card.createCard(this);
        card.setSubject(subject);
        card.setText(text);
        card.setStackGroup(UUID.randomUUID().toString());
        card.setStackOrder(stackOrder);

        card.update();
        return card;
    }

    protected void createDefaultContent() {
        getPrayerMateApplication().analyticsEvent("Onboarding_create_default_content");
        Category biblicalList = Category.findExistingCategoryByName(getString(R.string.Default_List_Biblical_Prayers));
        Category walkWithGodList = Category.findExistingCategoryByName(getString(R.string.Default_List_My_Walk_With_God));
        // The lists are matched by localized name; a missing list means its default cards are
        // skipped with no error.
        if (biblicalList != null) {
            Card card = createDefaultCard(
                    biblicalList,
                    getString(R.string.Default_subject_name_lords_prayer),
                    getString(R.string.Default_content_lords_prayer_body)
            );
            Card card2 = createDefaultCard(
                    biblicalList,
                    getString(R.string.Default_subject_name_938),
                    getString(R.string.Default_content_938_body)

            );
        }
        if (walkWithGodList != null) {
            Card card3 = createDefaultCard(
                    walkWithGodList,
                    getString(R.string.Default_subject_name_colossians),
                    getString(R.string.Default_content_colossians_body),
                    getString(R.string.Default_content_colossians_intro)
            );
        }
        // The URL of the fetched or preset feed is preferred; otherwise the built-in default feed
        // URL is used.
        String feedUrl = null;
        if (DefaultFeedsActivity.defaultFeed != null && DefaultFeedsActivity.defaultFeed.url != null) {
            feedUrl = DefaultFeedsActivity.defaultFeed.url.toString();
        } else {
            feedUrl = Feed.defaultFeedUrl();
        }
        // If neither URL exists, no feed is subscribed, but the sync below is still requested.
        if (feedUrl != null) {
            Feed feed = Feed.createFeed(this);
            feed.setUrl(feedUrl);
            feed.update();


            // A subject is linked to the feed, then the subscription time is set and the feed
            // saved a second time.
            Subject subject = Subject.createSubject(this, false);
            subject.setName(getString(R.string.Onboarding_First_feed_title));
            subject.setFeed(feed);
            subject.update();
            feed.setSubscribedAt(new Date());
            feed.update();
        }

        // The manual sync is requested before closing, so the newly subscribed feed gets fetched.
        SyncAdapter.requestManualSync(this, getPrayerMateApplication().getSyncAccount());
        finish();

    }

    /**
     * Lets other code provide the feed up front, so onCreate shows it and initiateFetch makes no
     * request.
     */
    public static void setPreinstalledFeed(GalleryFeed feed) {
        DefaultFeedsActivity.defaultFeed = feed;
    }
    }
