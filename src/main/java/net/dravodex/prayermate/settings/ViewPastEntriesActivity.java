/*
 * Lists the past entries of one feed and opens any of them as a one-card gallery. onCreate loads
 * the feed named by the "fid" extra, shows an empty list with a spinner and starts the petitions
 * fetch with request id 0. The fetch then reports back through the delegate callbacks: the success
 * callback stores the prayer plan start date, the petitions callback keeps only entries whose
 * relative date has already passed and refreshes the list, the finish callback hides the spinner,
 * and the failure callback shows an error whose button closes the activity. Tapping a row packs
 * that petition into gallery JSON and starts MulticardGalleryActivity.
 */
package net.dravodex.prayermate.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.gallery.GalleryFeedFetcherDelegate;
import net.dravodex.prayermate.gallery.GalleryFeedPetitionsDelegate;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedPetitionsUseCase;
import net.dravodex.prayermate.orm.Feed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@AndroidEntryPoint
public class ViewPastEntriesActivity extends Hilt_ViewPastEntriesActivity implements GalleryFeedFetcherDelegate, GalleryFeedPetitionsDelegate {
    public static final String TAG = "PastEntries";

    Feed mFeed;
    /**
     * Set only by galleryFeedFetchSuccessful; the petitions callback uses whatever value it holds,
     * including null.
     */
    Date prayerPlanStartDate;
    List<JSONObject> mPetitions;

    @Inject
    FetchGalleryFeedPetitionsUseCase fetchPetitions;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent editIntent = getIntent();
        Bundle editBundle = editIntent.getExtras();
        if (editBundle != null && editBundle.containsKey("fid")) {
            long fid = editBundle.getLong("fid", 0);
            // A missing, zero or negative id leaves mFeed null, and the activity then closes.
            if (fid > 0) {
                mFeed = Feed.getFeed(fid);
            }
        }

        if (mFeed == null) {
            finish();

            return;
        }

        // mPetitions is still null at this point, so the list starts empty until the petitions
        // arrive.
        mAdapter = new RowsAdapter2(this, getItems());

        setListAdapter(mAdapter);

        showSpinner(getString(R.string.downloading), getString(R.string.feed_gallery_downloading_in_progress));

        fetchPetitions.executeDelegated(this, this, 0, mFeed.getUrl());
    }

    @Override
    protected void onDestroy() {
        // The use case is disposed before the activity is torn down, so no fetch goes on calling
        // back into a destroyed activity.
        fetchPetitions.dispose();
        super.onDestroy();
    }

    private ArrayList<Item2> getItems()
    {
        ArrayList<Item2> items = new ArrayList<>();

        if (mPetitions != null) {
            for (final JSONObject petition : mPetitions) {
                try {
                    // A petition with no "date" throws and is skipped without a row; the date
                    // string is the row label and the optional title is the secondary text.
                    String date = petition.getString("date");
                    String name = null;
                    if (petition.has("title")) {
                        name = petition.getString("title");
                    }

                    // Each row's position is the number of rows already added, so skipped
                    // petitions leave no gaps.
                    Item2 item2 = new Item2(date, items.size(), Item2.EditItemType.ItemWithLabel);
                    item2.edit = name;
                    item2.onClick = new Item2.OnItemClickedListener() {
                        @Override
                        public void OnClick(int itemPosition, View view) {
                            showPastEntry(petition);
                        }
                    };
                    items.add(item2);
                } catch (JSONException ex) {

                }
            }
        }

        return items;
    }

    void showPastEntry(JSONObject petition)
    {
        try {
            String introductoryText = petition.getString("date");
            String title = petition.has("title") ? petition.getString("title") : null;
            // A missing or empty title falls back to the date text, so the gallery header is never
            // blank.
            if (title == null || title.length() <= 0) {
                title = introductoryText;
            }
            boolean markdown = petition.has("markdown") ? petition.getBoolean("markdown") : false;
            // A petition without "description" throws here, and the catch below only logs it, so
            // no gallery opens.
            String prayerText = petition.getString("description");

            // construct json wrapper for the prayer content
            JSONObject galleryContent = new JSONObject();
            JSONArray sections = new JSONArray();

            {
                JSONObject section = new JSONObject();
                section.put("title", introductoryText);

                JSONArray items = new JSONArray();
                {
                    JSONObject item = new JSONObject();
                    item.put("label", title);
                    item.put("introductory_text", introductoryText);
                    item.put("prayer_text", prayerText);
                    item.put("markdown", markdown);
                    items.put(0, item);
                }
                section.put("items", items);

                sections.put(0, section);
            }

            galleryContent.put("sections", sections);

            String body = galleryContent.toString();
            Log.v(TAG, body);

            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putString("title", title);
            data.putInt("item_index", 1);
            data.putBoolean("disable_action_menu", true);
            data.putString("gallery_content", body);
            intent.setClass(this, MulticardGalleryActivity.class);
            intent.putExtras(data);
            startActivity(intent);
        } catch (JSONException ex) {
            Log.e(TAG, "Could not open past entry", ex);
        }
    }

    @Override
    protected void refreshAdapter()
    {
        // The adapter is refilled from getItems, which rebuilds rows from mPetitions, rather than
        // being updated in place.
        mAdapter.clear();
        mAdapter.addAllItems(getItems());

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void galleryFeedFetchDidFinish(Integer requestId)
    {
        hideSpinner();
    }

    @Override
    public void galleryFeedFetchSuccessful(Integer requestId, GalleryFeed galleryFeed)
    {
        this.prayerPlanStartDate = galleryFeed.prayerPlanDefaultStartDate;
    }

    @Override
    public void galleryFeedFetchFailed(Integer requestId)
    {
        MainActivity.showHelpMessage(this, getString(R.string.error), getString(R.string.feed_gallery_problem_downloading_feed), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void galleryFeedFetchedPetitions(List<JSONObject> petitions)
    {
        // Replaces any earlier result, so each delivery rebuilds the filtered list from scratch.
        mPetitions = new ArrayList<JSONObject>(petitions.size());

        PMDateHelper dateHelper = new PMDateHelper();
        for (JSONObject petition : petitions) {
            try {
                String dateString = petition.getString("date");
                Date cardDate = SyncAdapter.parseStringDate(dateString);
                if (cardDate != null) {
                    // Each card date is shifted using the feed and the stored plan start date
                    // before the past check; dates that fail to parse are dropped.
                    cardDate = SyncAdapter.relativiseDate(cardDate, mFeed, prayerPlanStartDate);
                    Log.v(TAG, "Relativised card date " + dateString + " to " + cardDate);
                    // Only entries whose shifted date is already past are kept, so an entry dated
                    // today or later does not appear.
                    if (dateHelper.isDatePast(cardDate)) {
                        mPetitions.add(petition);
                    }
                }
            } catch (JSONException ex) {

            }
        }

        refreshAdapter();
    }
}
