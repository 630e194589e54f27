/*
 * Searches gallery content. Each hit's fields become a ContentSearchResult. Results and failures
 * reach a SearchResultsHandler on the UI thread, always preceded by searchDidFinish.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentSearcher extends CloudSearcher {

    public static class ContentSearchResult extends CloudSearchResult {
        public String name;
        public String locale;
        public String contentType;
        public Uri imageUrl;
        public Uri contentUrl;
        public boolean isPaidContent;

        /**
         * Missing fields stay null. An image or content URL that fails to parse is dropped without
         * failing the hit, and only the exact string "1" marks paid content.
         */
        public ContentSearchResult(Map<String, String> fields) {
            name = fields.get("name");
            locale = fields.get("locale");
            contentType = fields.get("type");
            if (fields.containsKey("image_url")) try {
                imageUrl = Uri.parse(fields.get("image_url"));
            } catch (Exception ignored) {}
            isPaidContent = fields.containsKey("paid_content") && (fields.get("paid_content").equals("1"));
            if (fields.containsKey("content_url")) try {
                contentUrl = Uri.parse(fields.get("content_url"));
            } catch (Exception ignored) {}
        }
    }

    static final String TAG = "ContentSearch";
    public interface SearchResultsHandler {
        void searchDidFinish();
        void searchSucceeded(String searchTerms, List<ContentSearchResult> results);
        void searchFailed(String responseStatus, String responseContents);
    }
    protected SearchResultsHandler mCallback;

    public ContentSearcher(Activity mContext, SearchResultsHandler callback) {
        super(mContext);
        mCallback = callback;
    }

    /**
     * A null type yields "", so the search runs unfiltered; "video" yields "(and type:'video')".
     */
    public static String generateContentFilter(String contentType) {
        List<String> filterClauses = new ArrayList<>();
        if (contentType != null) {
            filterClauses.add(" type:'" + contentType + "'");
        }
        return generateSearchFilter(filterClauses);
    }

    @Override
    protected void handleSearchResults(final String tokenizedSearchTerms, final JSONArray hitsArray) {
        int hitCount;
        if (hitsArray != null) {
            hitCount = hitsArray.length();
        } else {
            hitCount = 0;
        }
        Log.d("pm", "iusdfoshdfoisdf");
        final List<ContentSearchResult> hits = new ArrayList<>(hitCount);
        if (hitsArray != null) {
            for(int index=0; index<hitsArray.length(); index++) {
                try {
                    Log.v(TAG, "Record "+index+":");
                    JSONObject hitObject = hitsArray.getJSONObject(index);
                    Map<String, String> hitData = processHit(hitObject);
                    ContentSearchResult result = new ContentSearchResult(hitData);
                    hits.add(result);
                } catch(JSONException e) {
                    //skip malformed hits and move on
                }
            }
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallback.searchDidFinish();
                mCallback.searchSucceeded(tokenizedSearchTerms, hits);
            }
        });
    }

    @Override
    protected void processFailure(String statusText, String responseContent) {
        if (mCallback != null) {
            mCallback.searchDidFinish();
            mCallback.searchFailed(statusText, responseContent);
        }
    }

    @Override
    protected String getSearchHost() {
        return "https://search-content.example";
    }
}
