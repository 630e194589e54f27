/*
 * Searches organisations through the CloudSearcher base class and reports the outcome to a
 * SearchResultsHandler. Static helpers build the filter and id-query strings; the base class runs
 * the request and calls handleSearchResults or processFailure. processHit flattens each JSON hit
 * into a string map, which becomes an OrganisationSearchResult. searchId is passed back with every
 * callback, so a caller running several searches can tell them apart.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.auth.presentation.ChurchSearchActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class OrganisationSearcher extends CloudSearcher {

    static final String TAG = "ChurchSearch";
    public int searchId;
    protected SearchResultsHandler mCallback;

    public OrganisationSearcher(Activity host, int searchId, SearchResultsHandler callback) {
        super(host);
        this.searchId = searchId;
        this.mCallback = callback;
    }

    /**
     * Each chosen option adds one term with a leading space. For example, type "church" with
     * sharing enabled gives [" type:'church'", " share_enabled:1"], which generateSearchFilter
     * combines; a null type adds no term.
     */
    public static String generateOrganisationFilter(String organisationType, boolean searchByShareEnabled, boolean organisationWithFeed) {
        List<String> terms = new ArrayList<>();

        if (organisationType != null) {
            terms.add(" type:'" + organisationType + "'");
        }

        if (searchByShareEnabled) {
            terms.add(" share_enabled:1");
        }

        if (organisationWithFeed) {
            terms.add(" has_content:1");
        }

        return generateSearchFilter(terms);
    }

    /**
     * Builds a query for one record, e.g. "42" gives _id:'42'.
     */
    public static String queryForId(String _id) {
        return "_id:'" + _id + "'";
    }

    @Override
    protected void handleSearchResults(final String tokenizedSearchTerms, JSONArray jh) {
        // A null array counts as zero hits, so the handler still gets an empty list.
        int hitCount = jh != null ? jh.length() : 0;
        final List<OrganisationSearchResult> results = new ArrayList<>(hitCount);

        if (jh != null) {
            for (int i = 0; i < jh.length(); ++i) {
                // A hit that fails to parse is dropped and the loop continues, so the list may
                // hold fewer results than hitCount.
                try {
                    Log.v(TAG, "Record " + i + ":");
                    Map<String, String> processedResultBlob = this.processHit(jh.getJSONObject(i));
                    results.add(new OrganisationSearchResult(processedResultBlob));
                } catch (JSONException e) {
                    // Do nothing
                }
            }
        }

        // Both callbacks run on the host activity's UI thread, with searchDidFinish always before
        // searchSucceeded.
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.searchDidFinish(searchId);
                mCallback.searchSucceeded(tokenizedSearchTerms, results, searchId);
            }
        });
    }

    @Override
    protected void processFailure(final String statusText, final String responseContents) {
        // The failure is reported only when a handler is set, and it runs on the caller's thread
        // rather than being posted to the UI thread.
        if (mCallback != null) {
            this.mCallback.searchDidFinish(searchId);
            this.mCallback.searchFailed(statusText, responseContents, searchId);
        }
    }

    @Override
    protected String getSearchHost() {
        return "https://search-organisations.example";
    }

    /**
     * Receives search outcomes tagged with the searchId given to the searcher.
     */
    public interface SearchResultsHandler {
        void searchSucceeded(String tokenizedSearchTerms, List<OrganisationSearchResult> results, int searchId);

        void searchFailed(String statusText, String responseContents, int searchId);

        void searchDidFinish(int searchId);
    }

    public static class OrganisationSearchResult extends CloudSearcher.CloudSearchResult {

        public String name;
        public String slug;
        public String city;
        public Uri logoUrl;
        public boolean hasContent;
        public String organisationType;
        public Uri feedUrl;
        public String permalink;
        public boolean isPaidContent;

        /**
         * Missing keys leave name, slug, city and organisationType null. hasContent and
         * isPaidContent are true only when the value is exactly "1", and a URI that fails to parse
         * leaves its field null.
         */
        public OrganisationSearchResult(Map<String, String> processedBlob) {
            this.name = processedBlob.get("name");
            this.slug = processedBlob.get("slug");
            this.city = processedBlob.get("city");
            this.organisationType = processedBlob.get("type");

            if (processedBlob.containsKey("logo_url")) {
                try {
                    this.logoUrl = Uri.parse(processedBlob.get("logo_url"));
                } catch (Exception e) {
                    // Do nothing
                }
            }

            this.hasContent = processedBlob.containsKey("has_content") && processedBlob.get("has_content").equals("1");

            if (processedBlob.containsKey("permalink")) {
                this.permalink = processedBlob.get("permalink");
            }

            this.isPaidContent = processedBlob.containsKey("paid_content") && processedBlob.get("paid_content").equals("1");

            // feedUrl is set only for organisations with content. content_url is used first;
            // otherwise the URL is derived from the permalink, and it stays null if neither is
            // present.
            if (this.hasContent) {
                if (processedBlob.containsKey("content_url")) {
                    try {
                        this.feedUrl = Uri.parse(processedBlob.get("content_url"));
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
                if (this.feedUrl == null && this.permalink != null) {
                    this.feedUrl = ChurchSearchActivity.organisationFeedUriFromPermalink(this.permalink);
                }
            }
        }
    }
}
