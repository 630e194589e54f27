/*
 * Lets the user search for a church by typing its name, shows the matches in a list, and hands the
 * chosen church to a PIN-entry screen. Typing in the search box schedules a delayed search;
 * performSearch asks OrganisationSearcher for matches, and processChurchResults stores them in
 * mChurchResults before refreshAdapter rebuilds the list through getChurchItems. Choosing a church
 * starts ChurchGroupCreationCodeActivity for a result, and onActivityResult passes the returned
 * slug and passcode on to CreateSharedListActivity. An org_slug extra skips the typing and selects
 * that church as soon as an id search returns it. Personal groups, QR joining and a "church not
 * found" dialog are other exits from the screen.
 */
package net.dravodex.prayermate.auth.presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.RecyclerListAdapter;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.gallery.CloudSearcher;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivityLink;
import net.dravodex.prayermate.gallery.OrganisationSearcher;
import net.dravodex.prayermate.groups.ChurchGroupCreationCodeActivity;
import net.dravodex.prayermate.util.PMMathHelper;
import net.dravodex.prayermate.util.UriHelper;

public class ChurchSearchActivity extends PMActivity {
    static final String TAG = "ChurchSearch";
    private static final String ORGANISATION_FEED_URL_PREFIX = "http://feeds.example/";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private RecyclerListAdapter mChurchesAdapter;
    /**
     * Latest search results, or null until the first search succeeds; getChurchItems builds the
     * list rows from it.
     */
    protected List<OrganisationSearcher.OrganisationSearchResult> mChurchResults;
    /**
     * Text of the most recent search that was started, whether or not it succeeded, so an
     * unchanged search box does not start a second request.
     */
    protected String lastSearch = null;
    /**
     * Slug passed in through the org_slug extra; it is set back to null once the matching church
     * has been selected, so a later callback cannot select it again.
     */
    protected String mPreselectedOrgSlug;
    /**
     * QR action started by joinByQrCode; it is read again when the permission or activity result
     * comes back, and cleared after the first activity result.
     */
    private GalleryActivityLink mQRActivityLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleId());
        setContentView(R.layout.activity_church_search);
        mRecyclerView = findViewById(R.id.church_results);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mChurchesAdapter = new RecyclerListAdapter(getChurchItems());
        mChurchesAdapter.setMinimumItemHeight((int) PMMathHelper.convertDpToPixel(50, this));
        mRecyclerView.setAdapter(mChurchesAdapter);
        EditText churchSearchBox = (EditText) findViewById(R.id.church_search_box);
        churchSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Search a second after each edit; performSearch skips unchanged terms
                final Timer searchTimer = new Timer();
                // Each edit makes its own Timer, so fast typing can queue several tasks; whichever
                // fires reads the box's current text, and the lastSearch check in performSearch
                // drops the repeats.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's background thread, so the search is posted to the UI thread.
                        searchTimer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                performSearch();
                            }
                        });
                    }
                };
                searchTimer.schedule(task, 1000);
            }
        });
        enableTitleBackButton();
        Bundle extras = getIntent().getExtras();
        // An empty org_slug is ignored, so the screen then only waits for the user to type.
        if (extras != null && extras.containsKey("org_slug")) {
            mPreselectedOrgSlug = extras.getString("org_slug");
            if (mPreselectedOrgSlug.length() > 0) {
                searchForOrganisationId(mPreselectedOrgSlug);
            }
        }
    }

    /**
     * Looks the slug up by id rather than by name, with the spinner showing until searchDidFinish
     * hides it.
     */
    private void searchForOrganisationId(String slugId) {
        Log.v(TAG, "Searching for organisation " + slugId);
        showSpinner(getString(R.string.downloading), null);
        OrganisationSearcher orgSearcher = new OrganisationSearcher(this, -1, new OrganisationSearcher.SearchResultsHandler() {
            @Override
            public void searchDidFinish(int requestID) {
                hideSpinner();
            }

            @Override
            public void searchSucceeded(String lastSearch, List<OrganisationSearcher.OrganisationSearchResult> searchResults, int requestID) {
                Log.v(TAG, "Found " + searchResults.size() + " result(s)");
                // Only a result whose slug exactly equals the preselected slug is chosen; if none
                // matches, the screen stays open with an empty list.
                for (CloudSearcher.CloudSearchResult result : searchResults) {
                    OrganisationSearcher.OrganisationSearchResult orgResult = (OrganisationSearcher.OrganisationSearchResult) result;
                    if (orgResult.slug != null && mPreselectedOrgSlug != null) {
                        Log.v(TAG, "Comparing with result " + orgResult.slug);
                        if (orgResult.slug.equals(mPreselectedOrgSlug)) {
                            selectChurch(orgResult);
                            mPreselectedOrgSlug = null;
                            break;
                        }
                    }
                }
            }

            @Override
            public void searchFailed(String errorCode, String errorTitle, int requestID) {
                Log.v(TAG, "Error response: " + errorCode + " / " + errorTitle);
                // A failed id lookup closes the screen rather than leaving the user on an empty
                // search page.
                finish();
            }
        });
        boolean deduplicateRequests = false;
        orgSearcher.searchForMatches(OrganisationSearcher.queryForId(slugId), OrganisationSearcher.generateOrganisationFilter("church", true, deduplicateRequests));
    }

    protected int getTitleId() {
        return R.string.PrayerMate_Share_Create_heading;
    }

    protected List<Item2> getChurchItems() {
        // Returns an empty list while mChurchResults is null, as it is when onCreate first builds
        // the adapter.
        ArrayList<Item2> items = new ArrayList<Item2>();
        if (mChurchResults != null) {
            for (final OrganisationSearcher.OrganisationSearchResult theChurch : mChurchResults) {
                Uri churchFeedUrl = theChurch.hasContent ? theChurch.feedUrl : null;
                // The position passed is items.size() before the add, so rows are numbered 0, 1, 2
                // in result order.
                Item2 item = new Item2(theChurch.name, items.size(), R.id.view_type_item);
                item.subtitle = theChurch.city;
                if (theChurch.logoUrl != null) {
                    item.iconUri = theChurch.logoUrl;
                    item.iconType = Item2.IconType.RemoteUri;
                }
                item.hasTransparentBackground = true;
                // Each listener captures its own result object, so a tap selects that church
                // whatever its position.
                item.onClick = new Item2.OnItemClickedListener() {
                    @Override
                    public void OnClick(int position, View sender) {
                        selectChurch(theChurch);
                    }
                };
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Sends the church's slug and name to the PIN screen, plus its logo and feed URLs only when
     * they are set.
     */
    protected void selectChurch(OrganisationSearcher.OrganisationSearchResult organisationSearchResult) {
        String analyticsAction = "Create_group_Select_church";
        final String analyticsSection = "";
        getPrayerMateApplication().analyticsEvent(analyticsAction, analyticsSection);
        Intent intent = new Intent(this, ChurchGroupCreationCodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(R.string.PrayerMate_Share_Enter_Church_PIN));
        bundle.putString("org_slug", organisationSearchResult.slug);
        bundle.putString("org_name", organisationSearchResult.name);

        if (organisationSearchResult.logoUrl != null) {
            bundle.putString("org_image_url", organisationSearchResult.logoUrl.toString());
        }
        if (organisationSearchResult.feedUrl != null) {
            bundle.putString("org_feed_url", organisationSearchResult.feedUrl.toString());
        }
        intent.putExtras(bundle);
        // Request code REQUEST_ORG_CREATION_CODE must match the check in onActivityResult, or the chosen PIN never
        // creates the group.
        startActivityForResult(intent, Constants.REQUEST_ORG_CREATION_CODE);
    }

    protected void performSearch() {
        final String searchTerms = getSearchTerms();
        // Example: after "St Ma" has been searched, typing "St Mar" starts a new request, but a
        // timer firing again on "St Mar" does nothing.
        if (lastSearch == null || !searchTerms.equals(lastSearch)) {
            Log.v(TAG, "performSearch: " + searchTerms);
            // Called on the UI thread, so the spinner is shown directly.
            showSpinner(getString(R.string.downloading), null);
            OrganisationSearcher orgSearcher = new OrganisationSearcher(this, -1, new OrganisationSearcher.SearchResultsHandler() {
                @Override
                public void searchDidFinish(int requestID) {
                    hideSpinner();
                }

                @Override
                public void searchSucceeded(String lastSearch, List<OrganisationSearcher.OrganisationSearchResult> searchResults, int requestID) {
                    // The result handler keeps its own copy of the terms, so the heading names the
                    // terms this request used even if the box has changed since.
                    processChurchResults(searchResults, searchTerms);
                }

                @Override
                public void searchFailed(String errorCode, String errorTitle, int requestID) {
                    Log.v(TAG, "Error response: " + errorCode + " / " + errorTitle);
                }

            });
            boolean deduplicateRequests = false;
            String query = OrganisationSearcher.tokeniseSearchTerms(searchTerms);
            orgSearcher.searchForMatches(query, OrganisationSearcher.generateOrganisationFilter("church", true, deduplicateRequests));
            // lastSearch is set as soon as the request starts, so a failed search is not retried
            // until the text changes.
            lastSearch = searchTerms;
        }
    }

    private String getSearchTerms() {
        EditText churchSearchBox = (EditText) findViewById(R.id.church_search_box);
        return churchSearchBox.getText().toString();
    }

    @Override
    public void showSpinner(final String text, final String subtext) {
        findViewById(R.id.activity_indicator).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinner() {
        // INVISIBLE keeps the indicator's layout space, so the list does not shift when the
        // spinner hides.
        findViewById(R.id.activity_indicator).setVisibility(View.INVISIBLE);
    }

    protected void processChurchResults(List<OrganisationSearcher.OrganisationSearchResult> searchResults, String searchTerms) {
        mChurchResults = searchResults;
        TextView resultsHeader = (TextView) findViewById(R.id.search_results_header);
        // Any count but one takes the plural heading; for example 0 and 3 results use it, while
        // exactly 1 uses the singular form.
        if (mChurchResults.size() != 1) {
            resultsHeader.setText(getString(R.string.PrayerMate_Share_Church_search_Results_heading, mChurchResults.size(), searchTerms));
        } else {
            resultsHeader.setText(getString(R.string.PrayerMate_Share_Church_search_Results_heading_singular, mChurchResults.size(), searchTerms));
        }
        refreshAdapter();
    }

    /**
     * Returns null for a null or empty permalink; otherwise it appends the permalink unchanged to
     * the fixed prefix, so "abc" becomes the prefix followed by "abc".
     */
    public static Uri organisationFeedUriFromPermalink(String permalink) {
        if (permalink == null || permalink.length() == 0) {
            return null;
        }
        return Uri.parse(ORGANISATION_FEED_URL_PREFIX + permalink);
    }

    /**
     * Records the unmatched search text as analytics before offering to open the organisations
     * website.
     */
    public void showChurchNotFound(View sender) {
        final String missingChurch = getSearchTerms();
        String analyticsAction = "Share_Church_Not_Found";
        Bundle extraData = new Bundle();
        extraData.putString("church", missingChurch);
        getPrayerMateApplication().analyticsEvent(analyticsAction, missingChurch, extraData);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.PrayerMate_Share_Inform_Church_title)).setMessage(getString(R.string.PrayerMate_Share_Inform_Church_body)).setCancelable(true).setPositiveButton(getString(R.string.PrayerMate_Share_Inform_Church_action), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                viewPrayerMateForChurchesWebsite();
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void viewPrayerMateForChurchesWebsite() {
        getPrayerMateApplication().analyticsEvent("Share_Churches_Site");
        UriHelper.visitSite(this, Uri.parse(getString(R.string.PrayerMate_Platform_For_Orgs)));
    }

    protected void refreshAdapter() {
        // The adapter's items are replaced wholesale, and notifyDataSetChanged redraws every row.
        mChurchesAdapter.setItems(getChurchItems());
        mChurchesAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once a QR action has been started, the next activity result clears it even when the
        // request codes differ, so only that first result can reach its handler.
        if (mQRActivityLink != null) {
            if (mQRActivityLink.requestCode == requestCode) {
                mQRActivityLink.configurator.handleResult(this, requestCode, resultCode, data);
            }
            mQRActivityLink = null;
        }
        if (requestCode == Constants.REQUEST_ORG_CREATION_CODE) {
            if (resultCode == RESULT_OK) {
                // Only a successful PIN entry that returned data creates a group; cancelling
                // leaves the user on the search screen.
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String organisationId = bundle.getString("org_slug");
                    String creationCode = bundle.getString("passcode");
                    createGroupForOrganisation(organisationId, creationCode);
                }
            }
        }
    }

    /**
     * Opens the shared-list creation screen with the organisation slug and the PIN entered as its
     * creation code.
     */
    private void createGroupForOrganisation(String organisationId, String creationCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("org_slug", organisationId);
        bundle.putString("creation_code", creationCode);
        intent.setClass(this, CreateSharedListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the same creation screen with no organisation extras.
     */
    public void createPersonalGroup(View sender) {
        getPrayerMateApplication().analyticsEvent("Share_Create_Personal");
        Intent intent = new Intent();
        intent.setClass(this, CreateSharedListActivity.class);
        startActivity(intent);
    }

    public void joinByQrCode(View sender) {
        getPrayerMateApplication().analyticsEvent("Share_join_by_qr");
        // The link is kept in the field so onActivityResult and onRequestPermissionsResult can
        // continue the flow after the QR action returns.
        mQRActivityLink = Gallery.buildQrItem(this);
        mQRActivityLink.performAction(this, null, 0);
    }

    @Override
    public void onRequestPermissionsResult(int permissionsRequestCode, String permissions[], int[] grantResults) {
        switch (permissionsRequestCode) {
            // Request code 110 is handled here; any other code goes to the superclass.
            case 110: {
                // On a grant the QR activity is shown again, but only if the link from
                // joinByQrCode is still held; on a denial the user gets a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mQRActivityLink != null) {
                        mQRActivityLink.showLinkedActivity(this, null, false);
                    }
                } else {
                    Toast.makeText(this, R.string.permission_was_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(permissionsRequestCode, permissions, grantResults);
        }
    }
}
