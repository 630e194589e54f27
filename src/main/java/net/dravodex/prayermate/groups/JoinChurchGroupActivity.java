/*
 * Shows a church's name and logo so the user can join its group, either by QR code or through the
 * organisation's feed link. onCreate builds the church details directly when the extras carry a
 * non-empty name. When only a slug is present, it fetches the details with an OrganisationSearcher
 * instead. Both routes end in configureChurchDetails. joinByQrCode stores a GalleryActivityLink in
 * mQRActivityLink; onActivityResult and the permission callback (request code 110) later read that
 * link and continue the flow it started.
 */
package net.dravodex.prayermate.groups;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivityLink;
import net.dravodex.prayermate.gallery.OrganisationSearcher;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;
import net.dravodex.prayermate.util.UriHelper;

public class JoinChurchGroupActivity extends PMActivity {
    static final String TAG = "JoinChurch";
    String mOrganisationSlug;
    Uri mOrganisationFeedUrl;
    Handler handler = new Handler();
    /**
     * Lives from joinByQrCode until the next onActivityResult, which clears it whether or not the
     * request code matched.
     */
    private GalleryActivityLink mQRActivityLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_church_group);
        setTitle(R.string.PrayerMate_Share_Home_Join);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Defaults to "", so a missing name falls through to the slug branch below.
            String name = bundle.getString("org_name", "");
            String logoUrl = bundle.getString("org_image_url", null);

            mOrganisationSlug = bundle.getString("org_slug", null);
            TextView orgFeedLink = (TextView)findViewById(R.id.org_feed_link);

            if (bundle.containsKey("org_feed_url")) {
                orgFeedLink.setText(getString(R.string.Org_feed_link_from_group, name));
                mOrganisationFeedUrl = Uri.parse(bundle.getString("org_feed_url"));
            }
            else {
                orgFeedLink.setVisibility(View.GONE);
            }

            // When the extras hold neither a non-empty name nor a slug, no details are configured
            // and the labels keep their layout defaults.
            if (name != null && name.length() > 0) {
                // The organisation details were passed in directly.
                OrganisationSearcher.OrganisationSearchResult result = organisationFromProperties(name, logoUrl, mOrganisationFeedUrl);

                configureChurchDetails(result);
            }
            else if (mOrganisationSlug != null) {
                // Only the organisation slug was passed, so fetch the details.
                fetchOrganisationDetails();
            }
        }

        enableTitleBackButton();
    }

    /**
     * Wraps the extras into the same result type a search returns, using the attribute keys "name"
     * and "logo_url". This lets passed-in and fetched details share configureChurchDetails.
     * hasContent is true only when a feed URL exists.
     */
    OrganisationSearcher.OrganisationSearchResult organisationFromProperties(String name, String logoUrl, Uri feedUrl) {

        Map<String,String> attributes = new HashMap<String,String>();

        attributes.put("name", name);
        attributes.put("logo_url", logoUrl);

        OrganisationSearcher.OrganisationSearchResult result = new OrganisationSearcher.OrganisationSearchResult(attributes);

        result.feedUrl = feedUrl;
        result.hasContent = feedUrl != null;

        return result;
    }

    public void goToOrgFeed(View v) {
        getPrayerMateApplication().analyticsEvent("Join_Group_feed_redirect");
        PrayerMateURLHandler.createBuilder(this).handleUrl(mOrganisationFeedUrl);
    }

    private void fetchOrganisationDetails() {
        showSpinner(getString(R.string.downloading), null);
        Log.v(TAG, "fetchOrganisationDetails");
        // searchDidFinish hides the spinner shown above. A failure only logs and closes the
        // activity, so the user sees no error message.
        OrganisationSearcher searcher = new OrganisationSearcher(this, -1, new OrganisationSearcher.SearchResultsHandler() {
            @Override
            public void searchDidFinish(int searchId) {
                hideSpinner();
            }

            @Override
            public void searchSucceeded(String query, List<OrganisationSearcher.OrganisationSearchResult> results, int page) {
                processOrgSearchResults(results);
            }

            @Override
            public void searchFailed(String query, String message, int page) {
                Log.v(TAG, "Error fetching: " + query + " / " + message);
                finish();
            }
        });

        // The query targets the single organisation identified by mOrganisationSlug and is
        // filtered to churches.
        searcher.searchForMatches(
                OrganisationSearcher.queryForId(mOrganisationSlug),
                OrganisationSearcher.generateOrganisationFilter("church", true, false));
    }

    private void processOrgSearchResults(List<OrganisationSearcher.OrganisationSearchResult> results) {
        // Only the first result is used. With no results, a help dialog is shown and its button
        // finishes the activity.
        if (results.size() > 0) {
            // We should get a specific match.
            configureChurchDetails(results.get(0));
        }
        else {
            // Show an error and finish.
            MainActivity.showHelpMessage(this,
                    getString(R.string.PrayerMate_Share_Fetch_error_Title),
                    getString(R.string.PrayerMate_Share_Fetch_error_Body),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            JoinChurchGroupActivity.this.finish();
                        }
                    });
        }
    }

    private void configureChurchDetails(OrganisationSearcher.OrganisationSearchResult result) {
        TextView churchNameLabel = (TextView) findViewById(R.id.church_name_label);
        churchNameLabel.setText(result.name);
        // Only a non-null logo URL is loaded; unlike the creation-code screen, no container
        // visibility changes here.
        if (result.logoUrl != null) {
            final ImageView orgLogo = (ImageView)findViewById(R.id.organisation_logo);
            UriHelper.setImageFromUri(orgLogo, result.logoUrl, 256, new UriHelper.OnImageLoadedHandler() {
                @Override
                public void onBitmapLoaded(final Bitmap bmp) {
                    // This code might be called on a background thread, so run on UI thread.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            orgLogo.setImageBitmap(bmp);
                        }
                    };

                    // Posting through the UI-thread handler keeps setImageBitmap off any
                    // background thread that delivers the bitmap.
                    handler.post(runnable);
                }
            });
        }
    }

    public void joinByQrCode(View v) {
        getPrayerMateApplication().analyticsEvent("Share_join_by_qr");

        // The link is kept in the field so onActivityResult and onRequestPermissionsResult can
        // reach it later.
        mQRActivityLink = Gallery.buildQrItem(this);
        mQRActivityLink.performAction(this, null, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handed to the link's configurator only when the request code matches the
        // link's own code.
        if (mQRActivityLink != null) {
            if (mQRActivityLink.requestCode == requestCode) {
                mQRActivityLink.configurator.handleResult(this, requestCode, resultCode, data);
            }

            mQRActivityLink = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 110 is handled here as the camera permission request; any other code goes
        // to the superclass.
        if (requestCode == 110) {
            // An empty grantResults array, as from a cancelled request, counts as a denial and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission was granted. Show the Activity that was linked.
                if (mQRActivityLink != null) {
                    mQRActivityLink.showLinkedActivity(this, null, false);
                }
            } else {
                Toast.makeText(this,
                        R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
