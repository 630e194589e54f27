/*
 * Runs structured text searches against an endpoint supplied by a subclass. searchForMatches
 * queues performSearch on one background thread, which builds and sends a GET request. On success
 * it hands the parsed "hit" array to handleSearchResults on that same thread. Failures of every
 * kind reach processFailure on the UI thread of mContext. tokeniseSearchTerms and
 * generateSearchFilter produce the strings that performSearch splices into its q and fq
 * parameters. Subclasses supply the host, the result handling and the failure handling.
 */
package net.dravodex.prayermate.gallery;

import android.app.Activity;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonWebServiceResponse;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.DefaultRequest;
import com.amazonaws.Request;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.http.AmazonHttpClient;
import com.amazonaws.http.ExecutionContext;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.http.HttpResponse;
import com.amazonaws.http.HttpResponseHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.text.Charsets;

import net.dravodex.prayermate.streams.PMStreamHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** CloudSearcher sends anonymous, signed requests to an AWS CloudSearch domain on a background thread and hands the hits to subclasses. */

public abstract class CloudSearcher {

    static final String TAG = "CloudSearch";
    /**
     * In this class it serves only to post failure callbacks to the UI thread, so it must be
     * non-null by the time a search can fail.
     */
    protected Activity mContext;
    /**
     * A single worker thread, so queued searches run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

    public CloudSearcher(Activity context) {
        super();
        mContext = context;
    }

    /**
     * Returns at once; the search and its callbacks happen later, with results on the worker
     * thread and failures on the UI thread.
     */
    public void searchForMatches(String tokenizedSearchTerms, String searchFilter) {
        searchExecutor.execute(() -> performSearch(tokenizedSearchTerms, searchFilter));
    }

    /**
     * Empty base type for the result classes of subclasses; ContentSearchResult extends it.
     */
    public static class CloudSearchResult {
    }

    /**
     * Clauses are joined by plain concatenation, so [" type:'video'"] gives "(and type:'video')".
     * An empty list gives "", which performSearch treats as no filter.
     */
    static String generateSearchFilter(List<String> filterClauses) {
        String searchFilter = "";
        if (!filterClauses.isEmpty()) {
            StringBuilder builder = new StringBuilder("(and");
            //NB the leading space at the beginning of each clause
            for (String clause : filterClauses) {
                builder.append(clause);
            }
            builder.append(")");
            searchFilter = builder.toString();
        }
        return searchFilter;
    }

    /** We prefer results which are in the current language default in the phone's settings. */
    private String localeBoost() {
        // With an English default locale this yields " (term field=locale boost=2.5 'en')". The
        // leading space separates it from the tokens in performSearch's format string.
        return String.format(" (term field=locale boost=2.5 '%s')", Locale.getDefault().getLanguage());
    }

    /**
     * An error response is reported as processFailure(statusText, body) on the UI thread. Any
     * other exception while building or sending the request is reported as processFailure(null,
     * null) on the UI thread.
     */
    public void performSearch(String tokenizedSearchTerms, String searchFilter) {
        try {

            final AnonymousAWSCredentials s3Credentials = new AnonymousAWSCredentials();
            final ClientConfiguration s3ClientConfig = new ClientConfiguration();

            // Both branches of the or contain the same tokens T, so a document matches whether or
            // not its locale term does. The first branch adds the boosted locale term, so
            // documents in the phone's language can score higher.
            final String searchQueryStructured = String.format("(or" +
                    " (and %s %s)" + //all the search tokens must be present, prioritize results in current locale
                    " %s)",
                    tokenizedSearchTerms, localeBoost(), tokenizedSearchTerms);

            final Request<?> searchRequest = new DefaultRequest<Object>("cloudsearch"); //Make sure it says "cloudsearch" here!
            // getSearchHost must return an absolute URI. URI.create throws
            // IllegalArgumentException on a malformed string, which ends in the generic catch as
            // processFailure(null, null).
            searchRequest.setEndpoint(URI.create(getSearchHost()));
            searchRequest.setResourcePath("/2013-01-01/search");
            searchRequest.setHttpMethod(HttpMethodName.GET);
            searchRequest.addParameter("q", searchQueryStructured);
            // The structured parser makes the service read q as the compound-query syntax built
            // above rather than as plain text.
            searchRequest.addParameter("q.parser", "structured");
            //optional filter query
            if (searchFilter != null && searchFilter.length() > 0) {
                searchRequest.addParameter("fq", searchFilter);	// NB fq as opposed to fq.parser
            }

            searchRequest.addHeader("Content-Type", "application/json");
            final AWS4Signer signer = new AWS4Signer();
            signer.setServiceName("cloudsearch");
            // The service and region names go into the signature's credential scope, so they must
            // match those of the search domain.
            signer.setRegionName(Region.getRegion(Regions.EU_WEST_1).getName());

            final ExecutionContext s3ExecutionContext = new ExecutionContext();

            // Signing comes after every parameter and header is in place, because AWS Signature
            // Version 4 covers the query string and the headers.
            signer.sign(searchRequest, s3Credentials);

            final AmazonHttpClient client = new AmazonHttpClient(s3ClientConfig);

            // execute blocks this worker thread until a handler has run. The first handler serves
            // successful responses; the second builds the exception the client throws for an error
            // response, which the first catch below reports.
            client.execute(searchRequest, new HttpResponseHandler<AmazonWebServiceResponse<String>>() {

                @Override
                public AmazonWebServiceResponse<String> handle(HttpResponse httpResponse) throws Exception {
                    Log.v(TAG, "Successful response!");

                    final String resultString = PMStreamHelper.readStringFromStream(httpResponse.getContent(), Charsets.UTF_8);
                    // Results are parsed and dispatched here on the worker thread, before execute
                    // returns. The response built below is discarded by the caller of execute.
                    processResults(tokenizedSearchTerms, resultString);
                    AmazonWebServiceResponse<String> response = new AmazonWebServiceResponse<>();
                    response.setResult(resultString);
                    return response;
                }

                @Override
                public boolean needsConnectionLeftOpen() {
                    // Returning false lets the client release the connection once handle returns;
                    // the body has already been read in full by then.
                    return false;
                }
            }, new HttpResponseHandler<AmazonServiceException>() {
                @Override
                //we don't know what kind of response we're going to get, so the best we can do is read the stream as a string
                public AmazonServiceException handle(HttpResponse httpResponse) throws Exception {
                    // The body is read on the search thread and carried in the returned exception,
                    // so only strings cross to the UI thread.
                    final String responseContents = PMStreamHelper.readStringFromStream(httpResponse.getContent(), Charsets.UTF_8);
                    AmazonServiceException exception = new AmazonServiceException(responseContents);
                    // The HTTP status text travels as the error code and the body as the message;
                    // the catch reads both back.
                    exception.setErrorCode(httpResponse.getStatusText());
                    return exception;
                }

                @Override
                public boolean needsConnectionLeftOpen() {
                    return false;
                }
            }, s3ExecutionContext);

        } catch (AmazonServiceException e) {
            e.printStackTrace();
            final String statusText = e.getErrorCode();
            final String responseContents = e.getErrorMessage();
            mContext.runOnUiThread(() -> processFailure(statusText, responseContents));
        } catch (Exception e) {
            e.printStackTrace();
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processFailure(null, null);
                }
            });
        }
    }

    /**
     * Runs on the worker thread. A body without a "hits" key counts as an empty result and passes
     * null on. A null body, unparsable JSON, a "hits" object lacking a "hit" array, or any
     * exception from handleSearchResults ends in processFailure(null, resultString) on the UI
     * thread.
     */
    protected void processResults(String tokenizedSearchTerms, String resultString) {
        try {
            if (resultString != null) {
                JSONObject resultsObject = new JSONObject(resultString);
                if (resultsObject.has("hits")) {
                    JSONObject hitsObject = resultsObject.getJSONObject("hits");
                    JSONArray hitsArray = hitsObject.getJSONArray("hit");
                    Log.v(TAG, "Hits found: " + hitsArray.length());
                    handleSearchResults(tokenizedSearchTerms, hitsArray);
                } else {
                    Log.v(TAG, "No hits");
                    handleSearchResults(tokenizedSearchTerms, null);
                }
            } else {
                Log.v(TAG, "No response");
                throw new Exception("No response");
            }

        } catch (Exception e) {
            e.printStackTrace();
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processFailure(null, resultString);
                }
            });
        }
    }

    /**
     * Builds one exact-match clause: ("type", "video") gives "(term field=type 'video')". The
     * value is inserted verbatim.
     */
    public static String tokeniseSearchOnField(String field, String value) {
        return "(term field="+field+" '"+value+"')";
    }

    /**
     * Splits on runs of characters outside [A-Za-z0-9_], so apostrophes and accented letters also
     * separate words. "God's love" becomes God, s and love, giving "(and (or 'God' (prefix 'God'))
     * (or 's' (prefix 's')) (or 'love' (prefix 'love')) )". Each term may match exactly or as a
     * prefix, and the outer and requires all of them.
     */
    public static String tokeniseSearchTerms(String searchString) {
        String[] searchTerms = searchString.split("\\W+");
        int stringLen = searchString.length() + searchTerms.length;
        // The capacity is only a starting size; the builder grows past it as needed.
        StringBuilder builder = new StringBuilder(stringLen);
        //outer 'and' clause so that every term has to match
        builder.append("(and ");
        for (int ii=0; ii<searchTerms.length; ii++) {
            builder.append("(or '");
            builder.append(searchTerms[ii].replaceAll("'","\\'"));
            builder.append("' (prefix '");
            builder.append(searchTerms[ii].replaceAll("'","\\'"));
            builder.append("')) ");
        }
        builder.append(")");
        String tokenized = builder.toString();
        Log.v(TAG, "Tokenised '"+searchString+"' as '"+tokenized+"'");
        return tokenized;
    }

    /**
     * Copies each entry of the hit's "fields" object into the map, reading every value with
     * getString. A hit without "fields" throws JSONException to the caller.
     */
    Map<String, String> processHit(JSONObject hit) throws JSONException {
        Map<String, String> resultMap;
        JSONObject fieldsObject = hit.getJSONObject("fields");
        resultMap = new HashMap<String, String>();

        //get the field names and put them into a map with their values
        Iterator fieldIterator = fieldsObject.keys();
        while (fieldIterator.hasNext()) {
            String key = (String) fieldIterator.next();
            String valueString = fieldsObject.getString(key);
            Log.v(TAG, "  " + key + " = " + valueString);
            resultMap.put(key, valueString);

        }
        return resultMap;
    }

    /**
     * Base URL of the search endpoint; performSearch appends the request path to it.
     */
    protected abstract String getSearchHost();
    /**
     * Called on the worker thread, with a null hitsArray when the response had no "hits" key, so
     * implementations must move UI work to the UI thread themselves.
     */
    protected abstract void handleSearchResults(String tokenizedSearchTerms, JSONArray hitsArray);
    /**
     * Within this class it is invoked only through runOnUiThread. statusText is null unless the
     * service returned an error response.
     */
    protected abstract void processFailure(String statusText, String responseContents);

}
