/*
 * Syncs the user's subscribed prayer feeds into the local database and, now and then, posts a
 * broadcast notice about new feeds. onPerformSync throttles runs, works out whether the user is
 * anonymous and calls syncFeeds. syncFeeds walks the feeds that are due: secure feeds go through
 * SecureFeedManager or a subscription-status check, and plain feeds are fetched by syncFeed with a
 * conditional HTTP GET. parseFeed turns the JSON into Feed, Subject, Card and Attachment rows and
 * removes stale cards. Logo downloads and the invalidateSession broadcast wait until the whole
 * loop has finished. Static fields such as lastSynced and lastSyncedManually carry throttling
 * state across runs within the process.
 */
package net.dravodex.prayermate.feeds;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import de.greenrobot.dao.query.LazyList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kotlin.text.Charsets;

import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PrayerMateURLActivity;
import net.dravodex.prayermate.auth.SecureFeedManager;
import net.dravodex.prayermate.auth.SecureFeedStatusListener;
import net.dravodex.prayermate.auth.usecases.GetSecureFeedSubscriptionStatusUseCase;
import net.dravodex.prayermate.auth.usecases.GetTokenUseCase;
import net.dravodex.prayermate.feeds.usecases.DownloadFeedLogoUseCase;
import net.dravodex.prayermate.jobs.SyncFeedsJob;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.remote.OkHttpClientRemote;
import net.dravodex.prayermate.streams.PMStreamHelper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most of the work lives in static methods so a job can run it without a framework sync; only
 * onPerformSync and the notification path need an instance, because they call getContext().
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Account name and type that CreateSyncAccount registers with AccountManager.
     */
    public static final String ACCOUNT = "default_account";
    public static final String AUTHORITY = "net.dravodex.prayermate.provider";
    public static final String ACCOUNT_TYPE = "net.dravodex.prayermate";
    protected static final String TAG = "SyncAdapter";
    PMDateHelper dateHelper;
    /**
     * When non-null, getSecureFeedManagerBuilder returns this builder, so setting it changes which
     * SecureFeedManager syncSecureFeed builds.
     */
    public static SecureFeedManager.Builder secureFeedManagerBuilder;
    /**
     * Time of the last onPerformSync that got past the throttle. It drives the 6-minute skip and
     * becomes previousSyncTime for the next run. A manual sync resets it to null.
     */
    public static Date lastSynced;
    /**
     * Time of the last manual sync. The first automatic run sets it to the epoch, so the gap
     * counts as far more than 30 minutes; that picks the 90-minute delay and the notification
     * check.
     */
    public static Date lastSyncedManually;

    List<Feed> feedImageDownloadQueue;


    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 1L;
    /**
     * 1 minute times 60 gives 60 seconds.
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;

    /**
     * Set true at the end of every syncFeeds call, even when fetching the feed list failed.
     */
    public static boolean mHasRunSyncJob;
    /**
     * Changed only when at least one feed synced, so it keeps the last non-zero count.
     */
    public static int mFeedsSyncedLastTime;
    public static boolean mHasStartedSyncJob;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        init();
    }

    /**
     * allowParallelSyncs is passed on to AbstractThreadedSyncAdapter, which decides whether runs
     * for different accounts may overlap.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        init();
    }

    void init() {
    }

    /**
     * Builds a SecureFeedManager from the override or a fresh builder. It gives the manager the
     * feed, the previous sync time and a fair one-permit semaphore that the manager receives for
     * completion, then makes a tryAcquire on it bounded at 45 seconds.
     */
    static protected boolean syncSecureFeed(final Context context, Feed feed, Date previousSyncTime) {
        final Semaphore finishedSemaphore = new Semaphore(1, true);
        SecureFeedManager.Builder builder = getSecureFeedManagerBuilder();
        SecureFeedManager manager = builder.build(context);
        manager.fetchSecureFeedContents(feed, previousSyncTime, finishedSemaphore);
        boolean ret = false;
        try {
            Log.v(TAG, "Secure feed fetch wait to acquire semaphore");
            // An interrupt during the bounded tryAcquire is swallowed, and the method goes on to
            // log and return.
            finishedSemaphore.tryAcquire(45, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
        }
        Log.v(TAG, "Secure feed fetch thread finished");
        return ret;
    }

    /**
     * The default builder is not cached: each call without an override gets a new instance.
     */
    static protected SecureFeedManager.Builder getSecureFeedManagerBuilder() {
        if (secureFeedManagerBuilder != null) {
            return secureFeedManagerBuilder;
        }
        SecureFeedManager.Builder builder = new SecureFeedManager.Builder();
        return builder;
    }

    /**
     * Asks the server whether a pending secure feed has been approved, blocking the sync thread
     * for at most 45 seconds until one of the listener callbacks reports.
     */
    static protected void syncSecureFeedStatus(final Context context, Feed feed) {
        Log.v(TAG, "Syncing status of secure feed " + feed.getName() + " from " + feed.getUrl() + " subscribedAt: " + feed.getSubscribedAt());
        // lastSynced is stamped before any network work. Even if the status call fails or times
        // out, syncFeeds will not retry this feed for another hour.
        feed.setLastSynced(new Date());
        feed.update();
        final Semaphore finishedSemaphore = new Semaphore(1, true);
        // Takes the only permit now, so the later tryAcquire blocks until a callback releases it
        // or the 45 seconds run out.
        finishedSemaphore.tryAcquire();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // With no signed-in user there is nothing to ask, so the permit is returned at once and
        // the wait below ends without blocking.
        if (user == null) {
            finishedSemaphore.release();
        }
        else {
            SecureFeedStatusListener listener = new SecureFeedStatusListener() {
                @Override
                public void secureFeedStatusSubscribed(Feed feed) {
                    // Once approved, a new sync job is scheduled so that a later run fetches the
                    // feed's content through syncSecureFeed.
                    requestManualSync(context, null);
                    finishedSemaphore.release();
                }

                @Override
                public void secureFeedStatusPending(Feed feed) {
                    finishedSemaphore.release();
                }

                @Override
                public void secureFeedStatusRejected() {
                    finishedSemaphore.release();
                }

                @Override
                public void secureFeedStatusUpdateError(Feed feed) { finishedSemaphore.release(); }
            };
            GetTokenUseCase task = new GetTokenUseCase();
            GetSecureFeedSubscriptionStatusUseCase op = new GetSecureFeedSubscriptionStatusUseCase(task);
            // Every callback on the listener releases the permit once, whatever the outcome, which
            // ends the wait below early.
            op.executeDelegated(feed, listener);
        }
        try {
            Log.v(TAG, "Secure feed status wait to acquire semaphore");
            // Bounded wait. On timeout the use case may still finish later, but this thread moves
            // on to the next feed.
            finishedSemaphore.tryAcquire(45, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
        }
        Log.v(TAG, "Secure feed status thread finished");
    }

    /**
     * Fetches one plain feed and hands the body to parseFeed. It returns true only when parseFeed
     * found at least one usable petition. A 304 reply, an empty URL, an unreadable body and any
     * network exception all give false. Stored Last-Modified and ETag values make the request
     * conditional, so unchanged feeds cost one round trip.
     */
    static protected boolean syncFeed(Context context, Feed feed, List<Feed> imageDownloadQueue) {
        String url = null;
        Date last_modified = null;
        String etagHeader = null;
        Uri finalURI = null;
        AndroidHttpClient httpClient = null;
        try {
            // 30-second connect and read timeouts with redirects enabled; these params are
            // attached to the request itself below.
            BasicHttpParams params = new BasicHttpParams();
            HttpClientParams.setRedirecting(params, true);
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            // A new client per feed, closed on every exit: after a 304, after the body is read, or
            // in handleFeedException.
            httpClient = AndroidHttpClient.newInstance("PrayerMate/1.0 (contact@app.example)", context);
            // Use BasicHttpContext so we can get final destination URI in case of redirect
            HttpContext httpContext = new BasicHttpContext();
            InputStream feedInputStream;
            // A feed without a URL becomes an empty string, which skips the request and leaves the
            // stream null.
            if (feed.getUrl() != null) {
                url = feed.getUrl();
            }
            else {
                url = "";
            }
            Log.v(TAG, "Syncing feed " + feed.getName() + " from " + url);

            HttpResponse response;
            HttpEntity ent;

            if (url.length() > 0) {
                HttpGet get = new HttpGet(url);
                // Advertises gzip support; getUngzippedContent below decodes a compressed reply.
                AndroidHttpClient.modifyRequestToAcceptGzipResponse(get);
                get.setParams(params);
                // Sends the stored modification time back as an HTTP date, so the server can
                // answer 304.
                if (feed.getRemoteLastModified() != null) {
                    String modifiedDate = DateUtils.formatDate(feed.getRemoteLastModified());
                    get.addHeader("If-Modified-Since", modifiedDate);
                }
                if (feed.getRemoteETag() != null && feed.getRemoteETag().length() > 0) {
                    get.addHeader("If-None-Match", feed.getRemoteETag());
                }
                response = httpClient.execute(get, httpContext);
                // Not modified: only lastSynced moves forward. If the database is busy,
                // saveFeedSoon makes one delayed retry. No cards are touched, and false keeps this
                // feed out of the success count.
                if (response.getStatusLine().getStatusCode() == 304) {
                    Log.v(TAG, "- feed returned 304 Not Modified");
                    feed.setLastSynced(new Date());
                    try {
                        feed.update();
                    }
                    catch (SQLiteException e) {
                        saveFeedSoon(feed);
                    }
                    if (httpClient != null) {
                        httpClient.close();
                    }
                    return false;
                }
                ent = response.getEntity();
                // An unparsable Last-Modified stays null. parseFeed then stores null, which drops
                // If-Modified-Since from the next request.
                Header lastModified = response.getLastHeader("Last-Modified");
                if (lastModified != null) {
                    try {
                        last_modified = DateUtils.parseDate(lastModified.getValue());
                        Log.v(TAG, "Last modified header: " + last_modified);
                    }
                    catch (DateParseException e) {
                        Log.v(TAG, "Error parsing modified date header " + lastModified.getValue());
                    }
                }
                // The last ETag header is kept verbatim. If it is absent, null is stored later,
                // clearing the old tag.
                Header etagArr = response.getLastHeader("ETag");
                if (etagArr != null) {
                    etagHeader = etagArr.getValue();
                }
                // After redirects the context holds the last request sent and its target host. A
                // relative request URI is prefixed with the host's URI. parseFeed then saves this
                // as the feed's URL, so later syncs go straight to the redirected location.
                HttpUriRequest currentReq = (HttpUriRequest) httpContext.getAttribute("http.request");
                HttpHost currentHost = (HttpHost) httpContext.getAttribute("http.target_host");
                if (currentReq != null && currentHost != null) {
                    String finalUrl = currentReq.getURI().isAbsolute() ? currentReq.getURI().toString()
                            : currentHost.toURI() + currentReq.getURI();
                    finalURI = Uri.parse(finalUrl);
                }
                feedInputStream = AndroidHttpClient.getUngzippedContent(ent);
            } else {
                feedInputStream = null;
            }
            // The whole body is read as UTF-8 before the client is closed, because closing it ends
            // the connection the stream reads from.
            String feedSource = PMStreamHelper.readStringFromStream(feedInputStream, Charsets.UTF_8);
            if(httpClient != null) {
                httpClient.close();
            }
            if (feedSource != null) {
                return parseFeed(context, finalURI, feed, feedSource, etagHeader, last_modified, imageDownloadQueue);
            }
        } catch (UnsupportedEncodingException e) {
            handleFeedException(httpClient, feed, e);
        } catch (ClientProtocolException e) {
            handleFeedException(httpClient, feed, e);
        } catch (IllegalStateException e) {
            handleFeedException(httpClient, feed, e);
        } catch (IOException e) {
            handleFeedException(httpClient, feed, e);
        }
        return false;
    }

    /**
     * Sleeps 750 ms on the calling sync thread, then makes a second and last attempt. If that also
     * fails, the error is only printed and the new lastSynced is not saved.
     */
    private static void saveFeedSoon(Feed feed) {
        SystemClock.sleep(750);
        try {
            feed.update();
        }
        catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets lastSynced to 45 minutes ago rather than now. Against the one-hour window in syncFeeds,
     * a failed feed becomes due again about 15 minutes later instead of a full hour.
     */
    public static void handleFeedException(AndroidHttpClient httpClient, Feed feed, Exception e) {
        Log.e(TAG, "Received feed exception "  + e);
        if (httpClient != null) {
            httpClient.close();
        }
        feed.setLastSynced(PMDateHelper.minutesAgo(45));
        feed.update();
    }

    /**
     * Applies a feed JSON document to the feed, its subject and its cards. "name" and "petitions"
     * are required: if either is missing, the JSONException is caught, false is returned and
     * feed.update is never reached. It returns true only if at least one petition became a card.
     */
    public static boolean parseFeed(Context context, Uri finalURI, Feed feed, String feedSource, String etagHeader, Date last_modified, List<Feed> imageDownloadQueue) {
        PMDateHelper dateHelper = new PMDateHelper();
        try {
            JSONObject obj = new JSONObject(feedSource);
            feed.setName(obj.getString("name"));
            // Optional fields behave differently. An empty homepage keeps the old one.
            // subscribe_url, absent or empty, is cleared to null. twitter_handle is stored as
            // given.
            if (obj.has("image_url")) {
                feed.setImagePath(obj.getString("image_url"));
            }
            if (obj.has("homepage")) {
                String homepage = obj.getString("homepage");
                if (homepage.length() > 0) {
                    feed.setHomepage(homepage);
                }
            }
            if (obj.has("subscribe_url")) {
                String subscribeUrl = obj.getString("subscribe_url");
                if (subscribeUrl.length() > 0) {
                    feed.setSubscribeUrl(subscribeUrl);
                }
                else {
                    feed.setSubscribeUrl(null);
                }
            }
            else {
                feed.setSubscribeUrl(null);
            }
            if (obj.has("twitter_handle")) {
                feed.setTwitterHandle(obj.getString("twitter_handle"));
            }
            // Parsed in the device's default time zone, unlike content_expires_at below, which is
            // parsed as UTC. An empty string leaves the old value, and a malformed one clears it.
            // syncFeedImage compares this value with the previous sync time.
            if (obj.has("image_updated_at")) {
                if (obj.getString("image_updated_at").length() > 0) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date parsedDate = formatter.parse(obj.getString("image_updated_at"));
                        feed.imageUpdatedAt = parsedDate;
                    } catch (ParseException e) {
                        feed.imageUpdatedAt = null;
                    }
                }
            }
            // A redirected fetch replaces the stored URL with the final one.
            if (finalURI != null) {
                feed.setUrl(finalURI.toString());
            }

            JSONArray petitionsJSON = obj.getJSONArray("petitions");
            Set<String> petitionUids = new HashSet<String>();
            Log.v(TAG, "Parsing " + petitionsJSON.length() + " petition(s)");
            // Lets parsePetition adopt the subject's existing plain card when the feed holds
            // exactly one undated petition.
            boolean isSingleCard = petitionsJSON.length() == 1;
            // Each petition is parsed on its own: a bad one is logged and skipped without ending
            // the loop. Repeated uids find the same card by permalink, so the last occurrence
            // wins.
            for (int i = 0; i < petitionsJSON.length(); i++) {
                try {
                    JSONObject petitionJSON = petitionsJSON.getJSONObject(i);
                    Card petition = parsePetition(context, feed, petitionJSON, obj, isSingleCard, dateHelper);
                    if (petition != null) {
                        petitionUids.add(petition.getPermalink());
                    }
                } catch (JSONException e) {
                    Log.v(TAG, "Error parsing petition " + i + ": " + e);
                }
            }
            // Skip cleanups during a prayer plan
            if (feed.getPrayerPlanStartDate() == null) {
                List<String> listUids = new ArrayList<String>();
                for (String uid : petitionUids) {
                    if (uid != null)
                        listUids.add(uid);
                }
                feed.deletePetitionsOtherThan(context, listUids, false);
                feed.deletePastScheduledCards(context, false);
            }

            Subject subject = feed.getSubject(context);
            // Set auto archive date common to all cards in the feed
            applyAutoArchiveDateTo(feed, subject, obj);
            // The first successful parse, or a subject with an empty name, copies the feed name
            // into the subject. The migrated flag is saved by feed.update further down.
            if (feed.getMigrated() == false ||
                (subject != null && (subject.getName() == null || subject.getName().length() == 0))) {
                Log.v(TAG, "Updating feed subject name to " + feed.getName());
                if (subject != null) {
                    subject.setName(feed.getName());
                    subject.update();
                }
                feed.setMigrated(true);
            }
            // Only an uncategorised subject is moved into the feed's suggested default list, so a
            // category the user picked is kept.
            if (subject != null && subject.getCategoryId() == null) {
                moveFeedToDefaultCategory(context, subject, obj);
            }
            // The order matters here: checkFeedForExpiry may push lastSynced 30 days ahead, so it
            // has to run after lastSynced is set to now.
            feed.setLastSynced(new Date());
            feed.setRemoteETag(etagHeader);
            feed.setRemoteLastModified(last_modified);
            if (obj.has("content_expires_at")) {
                try {
                    String expiresAtString = obj.getString("content_expires_at");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    // content_expires_at is read as UTC, so the expiry moment does not depend on
                    // the device's time zone.
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date expiresAtDate = formatter.parse(expiresAtString);
                    if (expiresAtDate != null) {
                        checkFeedForExpiry(feed, expiresAtDate);
                    }
                } catch (ParseException e) { Log.v(TAG, "Could not parse expiry date: " + obj.getString("content_expires_at") + " - " + e); }
            }
            // A single update saves every feed field changed above.
            feed.update();
            // The logo is only queued here. syncFeeds downloads queued logos after all feeds are
            // done. A null queue skips queuing.
            if (imageDownloadQueue != null) {
                if (feed.getImagePath() != null &&
                        feed.getImagePath().length() > 0) {
                    Log.v(TAG, "Feed image path is " + feed.getImagePath());
                    Log.v(TAG, "Queuing feed logo download for " + feed.getName());
                    imageDownloadQueue.add(feed);
                }
                else {
                    Log.v(TAG, "Feed has no image");
                }
            }
            return (petitionUids.size() > 0);
        } catch (JSONException e) {
            Log.v(TAG, "Error parsing feed " + e);
        }
        return false;
    }

    /**
     * Sets the subject's auto-archive date from "auto_archive_date" (yyyy-MM-dd). During a prayer
     * plan the date is first shifted by relativiseDate. A missing key, a null subject, or an empty
     * or unparsable string leave the subject unchanged.
     */
    public static void applyAutoArchiveDateTo(Feed feed, Subject subject, JSONObject feedObject) {
        if (feedObject.has("auto_archive_date") == false ||
                subject == null) {
            return;
        }
        try {
            String stringDate = feedObject.getString("auto_archive_date");
            if (stringDate != null && stringDate.length() > 0) {
                Date parsedDate = parseStringDate(stringDate);
                if (parsedDate != null && feed.getPrayerPlanStartDate() != null) {
                    parsedDate = relativiseDate(parsedDate, feed, feedObject);
                }
                if (parsedDate != null) {
                    String message = String.format("Applying auto-archive date %s to %s", parsedDate, subject.getName());
                    Log.v(TAG, message);
                    subject.setAutoArchiveDate(parsedDate);
                    subject.update();
                }
            }
        }
        catch (JSONException ignored) {
        }
    }

    /**
     * Reads the optional "default_list" object. "name" is required and is translated by
     * FeedGallery. "pinned" defaults to false and "weight" to 0. A category is found or created
     * with those values and assigned to the subject. A JSON type error is logged, and the subject
     * keeps no category.
     */
    protected static void moveFeedToDefaultCategory(Context context, Subject subject, JSONObject feedObject) {
        try {
            if (feedObject.has("default_list")) {
                JSONObject listJSON = feedObject.getJSONObject("default_list");
                if (listJSON.has("name")) {
                    String name = listJSON.getString("name");
                    name = FeedGallery.translateDefaultListName(name);
                    boolean isPinned = false;
                    if (listJSON.has("pinned")) {
                        isPinned = listJSON.getBoolean("pinned");
                    }
                    int weight = 0;
                    if (listJSON.has("weight")) {
                        weight = listJSON.getInt("weight");
                    }
                    Category defaultCategory = Category.findOrCreateCategoryByName(name, isPinned, weight);
                    subject.setCategoryForUncategorised(defaultCategory);
                    subject.update();
                }
            }
        }
        catch (JSONException e) {
            Log.v(TAG, "Error parsing default list JSON: " + e);
        }
    }

    /**
     * Acts only when the expiry is already past. Daily notifications are turned off and lastSynced
     * is set 30 days ahead. Because syncFeeds only syncs a feed whose lastSynced is not after one
     * hour ago, the feed is skipped for about 30 days and one hour. The caller's feed.update saves
     * both changes.
     */
    protected static void checkFeedForExpiry(Feed feed, Date expiresAt) {
        Date now = new Date();
        if (expiresAt.before(now)) {
            Log.v(TAG, "Feed " + feed.getName() + " has expired: " + expiresAt);
            // Push last synced 30 days into the future so the expired feed is not synced again before then
            Date lastSynced30DaysInFuture = PMDateHelper.dateByAddingDaysTo(now, 30);
            feed.setNotifyDaily(false);
            feed.setLastSynced(lastSynced30DaysInFuture);
        }
    }

    /**
     * Turns one petition object into a saved card, or returns null when it must be skipped. A null
     * result keeps the uid out of parseFeed's set, so cleanup removes any existing card for it.
     * "date" takes precedence over "day_of_the_month", and a card with neither is unscheduled.
     */
    public static Card parsePetition(Context context, Feed feed, JSONObject petitionObj, JSONObject feedObj, boolean isSingleCard, PMDateHelper dateHelper) {
        try {
            Subject subject = feed.getSubject(context);
            // The analytics id becomes the stack group of any card created below.
            String analyticsIdForFeed = GalleryFeed.getAnalyticsIdForURL(feed.getUrl());

            String uid = petitionObj.getString("uid");
            // A missing uid throws and ends in the outer catch; an empty uid is rejected here.
            if (uid.length() == 0) {
                Log.v(TAG, "Skipping petition with blank permalink");
                return null;
            }
            Date expectedDate = null;
            Integer expectedDayOfMonth = null;
            if (petitionObj.has("date")) {
                String date = petitionObj.getString("date");
                Date dateParsed = parseStringDate(date);
                if (dateParsed == null) {
                    Log.v(TAG, "Skipping petition with invalid date " + date);
                    return null;
                }
                expectedDate = dateParsed;

                // In a feed with relative_to_date, past dates are kept and, once a plan has
                // started, moved onto the plan's calendar. In other feeds a date already past
                // drops the petition.
                if (feedObj.has("relative_to_date")) {
                    Date relativeDate = parseStringDate(feedObj.getString("relative_to_date"));
                    if (relativeDate != null && feed != null) {
                        if (feed.getPrayerPlanStartDate() != null) {
                            expectedDate = relativiseDate(expectedDate, feed, feedObj);
                        }
                    }
                }
                else if (dateHelper.isDatePast(expectedDate)) {
                    return null;
                }
            }
            else if (petitionObj.has("day_of_the_month")) {
                expectedDayOfMonth = petitionObj.getInt("day_of_the_month");
            }

            Card petition = null;
            // At most two tries. If the database is locked, the thread sleeps 600 ms and tries
            // again. If both tries hit the lock, petition stays null and the method returns null.
            for (int iteration = 0; iteration < 2; iteration++) try {
                petition = Card.findByPermalink(context, subject, uid, false);
                // A one-card undated feed reuses the subject's existing plain card rather than
                // creating a second one.
                if (petition == null && isSingleCard &&
                        expectedDate == null && expectedDayOfMonth == null) {
                    petition = Card.findExistingPlainCard(context, subject, false);
                }
                if (petition == null) {
                    // A new card is linked to the subject, tagged with the feed's stack group and
                    // saved at once. It has a row before its content fields are filled in.
                    petition = Card.createCard(context);
                    petition.setPermalink(uid);
                    petition.setSubject(subject);
                    petition.setStackGroup(analyticsIdForFeed);
                    petition.update();
                }
                break;
            }
            catch (SQLiteDatabaseLockedException e) {
                // Locked - wait to try again
                SystemClock.sleep(600);
            }
            if (petition != null) {
                // Both schedule fields are always overwritten, so a petition that lost its date or
                // day becomes unscheduled.
                petition.setFeedScheduleDate(expectedDate);
                petition.setFeedScheduleDayOfMonth(expectedDayOfMonth);
                if (petitionObj.has("public_url")) {
                    String publicUrl = petitionObj.getString("public_url");
                    if (publicUrl.length() > 0) {
                        petition.setFeedItemUrl(publicUrl);
                    }
                }
                // "description" is required. If it is missing, the JSONException ends this
                // petition in the outer catch with null, even if a card row was just created.
                petition.setText(petitionObj.getString("description"));
                if (petitionObj.has("markdown")) {
                    petition.setMarkdown(petitionObj.getBoolean("markdown"));
                }
                if (petition.getText() == null || petition.getText().length() == 0) {
                    Log.v(TAG, "There is a blank card!");
                }
                // A title that is absent or empty is cleared to null, while an empty
                // video_embed_url below keeps the old value.
                if (petitionObj.has("title")) {
                    String title = petitionObj.getString("title");
                    if (title.length() == 0) {
                        title = null;
                    }
                    petition.setTitle(title);
                }
                else {
                    petition.setTitle(null);
                }
                if (petitionObj.has("video_embed_url")) {
                    String videoEmbedUrl = petitionObj.getString("video_embed_url");
                    if (videoEmbedUrl.length() > 0) {
                        petition.setVideoEmbedUrl(videoEmbedUrl);
                    }
                }
                // An hour bound that is absent or JSON null clears the stored limit.
                if (petitionObj.has("minimum_hour") && !petitionObj.isNull("minimum_hour")) {
                    petition.setMinHour(petitionObj.getInt("minimum_hour"));
                }
                else {
                    petition.setMinHour(null);
                }
                if (petitionObj.has("maximum_hour") && !petitionObj.isNull("maximum_hour")) {
                    petition.setMaxHour(petitionObj.getInt("maximum_hour"));
                }
                else {
                    petition.setMaxHour(null);
                }
                // Same lock handling as above: one retry after 600 ms. A second lock drops the
                // petition by returning null.
                try {
                    petition.update();
                }
                catch (SQLiteDatabaseLockedException e) {
                    // Locked - wait to try again
                    SystemClock.sleep(600);
                    try {
                        petition.update();
                    }
                    catch (SQLiteDatabaseLockedException e2) {
                        return null;
                    }
                }
                // Reuses the card's primary PDF attachment, or creates one typed as PDF, then
                // points it at the remote URL.
                if (petitionObj.has("remote_attachment_url")) {
                    String attachmentUrl = petitionObj.getString("remote_attachment_url");
                    if (attachmentUrl.length() > 0) {
                        Attachment attachment = petition.getPrimaryAttachedPDF();
                        if (attachment == null) {
                            attachment = Attachment.createAttachment();
                            attachment.setCard(petition);
                            attachment.setAttachmentType(Attachment.kPDFAttachmentType);
                        }
                        attachment.setRemoteUrl(attachmentUrl);
                        attachment.update();
                        petition.getPDFPaths();
                        Log.v(TAG, "Attaching remote PDF " + attachmentUrl);
                    }
                }
                return petition;
            }
            return null;
        } catch (JSONException e) {
            Log.v(TAG, "Error parsing petition: " + e);
        }
        return null;
    }

    /**
     * Parses yyyy-MM-dd in the device's default time zone, which gives local midnight of that day.
     * Unparsable input gives null. SimpleDateFormat.parse(String) reads from the start of the
     * string, so trailing text after the date part is ignored.
     */
    public static Date parseStringDate(String date) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date formatDate = formatter.parse(date);
            return formatDate;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The broadcast is limited to this app's package by setPackage.
     */
    public static void invalidateSession(Context context) {
        Log.v(TAG, "Sending invalidateSession intent");
        Intent intent = new Intent("net.dravodex.prayermate.invalidateSession");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Toasts have to be shown from the main thread, so the toast is posted to the main looper;
     * this makes the method callable from the sync thread.
     */
    public static void postToast(final Context context, final String text) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * AccountManager.addAccountExplicitly returns false when the account already exists. That
     * result is ignored, so repeated calls return an equal Account.
     */
    public static Account CreateSyncAccount(Context context) {
        Account newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);
        AccountManager accountManager =
                (AccountManager) context.getSystemService(
                        Context.ACCOUNT_SERVICE);
        accountManager.addAccountExplicitly(newAccount, null, null);
        return newAccount;
    }

    /**
     * Context and account are ignored; the request is turned into a scheduled SyncFeedsJob.
     */
    public static void requestManualSync(Context context, Account account) {
        Log.v(TAG, "Sending request for manual sync");
        SyncFeedsJob.scheduleJob(false);
    }

    /**
     * Reads the stored previous sync time, or uses null when replaceSinceDate is set or nothing is
     * stored. After the sync it saves the finishing time. commit writes synchronously, so the
     * value is on disk before this returns.
     */
    public static void syncFeeds(Context context, boolean replaceSinceDate, boolean anonymousAccount) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long previousSyncTimeMilliseconds = prefs.getLong("previousSyncTime", 0);
        Date previousSyncTime = null;
        if (replaceSinceDate || previousSyncTimeMilliseconds <= 0) {
            Log.v(TAG, "No previous sync time");
        }
        else {
            previousSyncTime = new Date(previousSyncTimeMilliseconds);
            Log.v(TAG, "Previous sync time is " + previousSyncTime);
        }
        syncFeeds(context, previousSyncTime, anonymousAccount);
        prefs.edit().putLong("previousSyncTime", new Date().getTime()).commit();
    }

    /**
     * Downloads a feed's logo into its subject's photo. It runs when the subject has no photo, or
     * when imageUpdatedAt is at or after the previous sync. Example: previous sync 10:00 and image
     * updated 10:00 means before() is false, so it downloads. With a null previousSyncTime only
     * missing photos are fetched.
     */
    public static void syncFeedImage(Context context, Feed feed, Date previousSyncTime) {
        if (feed == null) {
            return;
        }
        Subject subject = feed.getSubject(context);
        if (subject == null) {
            Log.v(TAG, "Missing subject whilst initialising feed image for " + feed.getId());
            return;
        }
        boolean downloadImage = subject.hasAttachedPhoto() == false ||
                (previousSyncTime != null &&
                feed.imageUpdatedAt != null &&
                feed.imageUpdatedAt.before(previousSyncTime) == false);
        if (downloadImage) {
            Log.v(TAG, "Initialising feed image downloads for " + subject.getName());
            // A new HTTP client and use case per call. The request carries only the image URI and
            // the target subject.
            OkHttpClientRemote client = new OkHttpClientRemote();
            DownloadFeedLogoUseCase usecase = new DownloadFeedLogoUseCase(client);
            String feedImagePath = feed.getImagePath();
            if (feedImagePath != null && feedImagePath.length() > 0) {
                Uri imageUri = Uri.parse(feedImagePath);
                if (imageUri != null) {
                    usecase.executeDelegated(new DownloadFeedLogoUseCase.Request(imageUri, subject, null, null, null));
                }
            }
        }
        else {
            Log.v(TAG, "Did not initialise feed image download " + subject.getName());
        }
    }

    /**
     * Runs one pass over the feeds that are due, tallies successes, then handles logos and the
     * invalidateSession broadcast only if something synced.
     */
    protected static void syncFeeds(Context context, Date previousSyncTime, boolean anonymousAccount) {
        Log.v(TAG, "onPerformSync");
        List<Feed> feedImageDownloadQueue = null;
        LazyList<Feed> feeds = null;
        int synced = 0;
        try {
            // A database error leaves feeds null. Nothing is synced, but mHasRunSyncJob is still
            // set below.
            feeds = Feed.getFeedsToSync(context, false);
        }
        catch (SQLiteException e) {
            Log.v(TAG, "Error fetching feeds to sync: " + e);
        }
        if (feeds != null) {
            // The queue exists only when there are feeds. parseFeed skips queuing when given null.
            if (feeds.size() != 0) {
                feedImageDownloadQueue = new ArrayList<Feed>();
            }
            Log.v(TAG, "Syncing " + feeds.size() + " feed(s)");
            boolean successfulSync = false;
            // A feed is attempted when it was never synced or its lastSynced is at or before one
            // hour ago. Back-dated or future-dated values from the error and expiry paths rely on
            // this check.
            Date recentlySynced = PMDateHelper.oneHourAgo();
            for (int i = 0; i < feeds.size(); i++) {
                Feed feed = feeds.get(i);
                // Re-reads the row so the check below sees the currently stored lastSynced.
                feed.refresh();
                if (feed.getLastSynced() == null || feed.getLastSynced().after(recentlySynced) == false) {
                    boolean hasSynced = false;
                    // Approved secure feeds fetch content. Pending ones only get a status check,
                    // and only for a signed-in non-anonymous user. Anonymous pending feeds are
                    // passed over.
                    if (feed.isSecureFeed()) {
                        if (feed.getPendingApproval() == false) {
                            hasSynced = syncSecureFeed(context, feed, previousSyncTime);
                        }
                        else if (!anonymousAccount) {
                            syncSecureFeedStatus(context, feed);
                        }
                    }
                    else {
                        hasSynced = syncFeed(context, feed, feedImageDownloadQueue);
                    }
                    if (hasSynced == true) {
                        successfulSync = hasSynced;
                        synced++;
                    }
                }
                else {
                    Log.v(TAG, "Feed " + feed.getName() + " synced too recently, at " + feed.getLastSynced());
                }
            }
            // Closes the LazyList, which releases its underlying cursor.
            feeds.close();
            // Logos are fetched after every feed has been parsed, so slow image downloads do not
            // hold up content. Both steps are skipped when no feed reported success.
            if (successfulSync) {
                if (feedImageDownloadQueue != null) {
                    for (Feed imageDownloadFeed : feedImageDownloadQueue) {
                        syncFeedImage(context, imageDownloadFeed, previousSyncTime);
                    }
                }
                invalidateSession(context);
            }
        }
        mHasRunSyncJob = true;
        if (synced > 0) {
            mFeedsSyncedLastTime = synced;
        }
    }


    /**
     * Framework entry point. A manual sync clears the throttle. syncResult.delayUntil (seconds
     * since the epoch) tells the framework to wait before the next run: 10 minutes if a manual
     * sync happened within the last 30 minutes, otherwise 90. Example: manual sync 20 minutes ago
     * gives 10-minute delay; none for an hour gives 90.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        boolean forceSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
        if (forceSync) {
            Log.v(TAG, "Manual sync - resetting last synced flag before onPerformSync");
            lastSynced = null;
            lastSyncedManually = new Date();
        }
        else if (lastSyncedManually == null) {
            lastSyncedManually = new Date(0);
        }
        Date now = new Date();
        // Whole minutes since the last manual sync. With the epoch default this is huge, so the
        // first automatic run takes the 90-minute branch.
        long manualSyncDuration = (now.getTime() - lastSyncedManually.getTime())/(1000 * 60);
        long delayMinutes = 10;
        if (manualSyncDuration > 30) {
            delayMinutes = 90;
        }
        syncResult.delayUntil = (System.currentTimeMillis() / 1000) + (delayMinutes * SECONDS_PER_MINUTE);
        // Automatic runs within 6 minutes of the last one return early, after delayUntil has
        // already been set.
        if (forceSync == false && lastSynced != null) {
            long durationSinceLastSynced = (now.getTime() - lastSynced.getTime())/(1000 * 60);
            if (durationSinceLastSynced < 6) {
                Log.v(TAG, "Too recent - onPerformSync skipped");
                return;
            }
        }

        // The previous lastSynced becomes the since-date for this run. After a manual sync it is
        // null, so syncFeedImage only fills in missing photos.
        Date previousSyncTime = lastSynced;
        lastSynced = now;
        FirebaseUser firebaseUser = null;
        // FirebaseAuth.getInstance throws IllegalStateException when Firebase is not initialised.
        // That case counts as no user, which means anonymous.
        try {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            firebaseUser = firebaseAuth.getCurrentUser();
        }
        catch (java.lang.IllegalStateException e) {}
        boolean isAnonymousAccount = (firebaseUser == null || firebaseUser.isAnonymous());
        syncFeeds(getContext(), previousSyncTime, isAnonymousAccount);

        // The new-feed notification check only runs when no manual sync happened in the last 30
        // minutes.
        if (manualSyncDuration > 30) {
            checkForNewFeedNotifications();
        }
    }

    /**
     * Fetches the broadcast-notification JSON from the URL in resources, using a conditional GET
     * with the Last-Modified and ETag strings saved from the previous fetch. It returns false on
     * 304 or on any failure, otherwise the result of parseNewFeedNotification.
     */
    private boolean checkForNewFeedNotifications() {
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        InputStream feedInputStream = null;
        DefaultHttpClient httpClient = null;
        String etagHeader = null;
        String last_modified = null;
        try {
            Log.v(TAG, "checkForNewFeedNotifications");
            httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);

            String url = getContext().getString(R.string.new_notification_feed_url);
            HttpGet get = new HttpGet(url);
            get.setParams(params);
            last_modified = prefs.getString("newFeedNotificationLastModified", null);
            etagHeader = prefs.getString("newFeedNotificationETag", null);
            // The saved Last-Modified is sent back exactly as the server gave it, with no date
            // parsing.
            if (last_modified != null) {
                get.addHeader("If-Modified-Since", last_modified);
            }
            if (etagHeader != null && etagHeader.length() > 0) {
                get.addHeader("If-None-Match", etagHeader);
            }

            HttpResponse response = null;
            HttpEntity ent = null;
            response = httpClient.execute(get, localContext);
            if (response.getStatusLine().getStatusCode() == 304) {
                Log.v(TAG, "- new feed notification returned 304 Not Modified");
                httpClient.getConnectionManager().shutdown();
                return false;
            }
            ent = response.getEntity();
            Header lastModified = response.getLastHeader("Last-Modified");
            if (lastModified != null) {
                last_modified = lastModified.getValue();
                Log.v(TAG, "Last modified header: "  + last_modified);
            }

            Header etagArr = response.getLastHeader("ETag");
            if (etagArr != null) {
                etagHeader = etagArr.getValue();
            }
            feedInputStream = ent.getContent();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "New notification UnsupportedEncodingException: " + e.toString());
        } catch (ClientProtocolException e) {
            Log.e(TAG, "New notification ClientProtocolException " + e.toString());
        } catch (IllegalStateException e) {
            Log.e(TAG, "New notification IllegalStateException " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "New notification IOException " + e.toString());
        }
        // With no body stream there is nothing more to read, so the connection manager is shut
        // down here. On the success path it is shut down after reading.
        if (httpClient != null && feedInputStream == null) {
            httpClient.getConnectionManager().shutdown();
        }

        if (feedInputStream != null) {
            String feedSource = PMStreamHelper.readStringFromStream(feedInputStream, Charsets.UTF_8);
            httpClient.getConnectionManager().shutdown();
            if (feedSource != null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = prefs.edit();
                // The validators are saved before parsing, so the next request is conditional even
                // if this body turns out to be invalid JSON.
                editor.putString("newFeedNotificationLastModified", last_modified);
                editor.putString("newFeedNotificationETag", etagHeader);
                editor.commit();
                return parseNewFeedNotification(feedSource);
            }
            else {
                Log.v(TAG, "Could not read New Notification feed contents");
            }
        }
        return false;
    }

    /**
     * Needs title, message, uri and hash; a missing key gives false. A non-empty hash equal to the
     * stored one is a duplicate and is ignored. A locale matches by prefix of language_COUNTRY:
     * "en" matches "en_GB" but "fr" does not. The hash is stored even when the locale check blocks
     * posting, so that notice is not reconsidered. It returns true whenever it was handled.
     */
    private boolean parseNewFeedNotification(String feedSource) {
        try {
            JSONObject obj = new JSONObject(feedSource);
            String title = obj.getString("title");
            String message = obj.getString("message");
            String uri = obj.getString("uri");
            String hash = obj.getString("hash");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String oldHash = prefs.getString("newNotificationFeedHash", null);
            if (hash.length() > 0 && oldHash != null && oldHash.equals(hash)) {
                Log.v(TAG, "Ignore identical new feed notification");
                return false;
            }
            boolean okToPost = true;
            if (obj.has("locale")) {
                String locale = obj.getString("locale");
                if (locale.length() > 0) {
                    Locale currentLocale = Locale.getDefault();
                    String currentLocaleStr = currentLocale.getLanguage() + "_" + currentLocale.getCountry();
                    if (currentLocaleStr.startsWith(locale) == false) {
                        Log.v(TAG, "Skipping notification for locale " + locale + " (we are " + currentLocaleStr + ")");
                        okToPost = false;
                    }
                }
            }
            if (okToPost) {
                postNotification(title, message, uri);
            }
            if (hash.length() > 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("newNotificationFeedHash", hash);
                editor.commit();
            }
            return true;
        }
        catch (JSONException ignored) {
            return false;
        }
    }

    /**
     * A non-empty uri opens PrayerMateURLActivity with that URI; otherwise MainActivity opens. On
     * API 23 and above FLAG_IMMUTABLE replaces FLAG_UPDATE_CURRENT rather than being combined with
     * it. Request code 0 and notification id 0 mean each new notice replaces the previous one.
     */
    private void postNotification(String title, String message, String uri) {
        Context context = getContext();
        Intent notificationIntent = null;
        if (uri != null && uri.length() > 0) {
            notificationIntent = new Intent(context, PrayerMateURLActivity.class);
            notificationIntent.setData(Uri.parse(uri));
        }
        else {
            notificationIntent = new Intent(context, MainActivity.class);
        }
        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, flag);
        Log.v(TAG, "Posting new feed notification " + title + " : " + message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.notification_icon)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent);
        Notification notification = builder.build();
        // Auto-cancel removes the notification when tapped; default sound and vibration are added
        // on top of the builder's settings.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }

    /**
     * Reads "relative_to_date" from the feed JSON and shifts date onto the prayer plan. A missing
     * key, an empty or unparsable reference, or a feed with no plan start returns date unchanged.
     */
    protected static Date relativiseDate(Date date, Feed feed, JSONObject obj) {
        try {
            if (obj.has("relative_to_date") && feed.getPrayerPlanStartDate() != null) {
                String refDateString = obj.getString("relative_to_date");
                if (refDateString != null && refDateString.length() > 0) {
                    Date refDate = parseStringDate(refDateString);
                    if (refDate == null) {
                        return date;
                    }
                    date = relativiseDate(date, feed, refDate);
                }
            }
        }
        catch (JSONException ignored) {
        }
        return date;
    }

    /**
     * The day offset from refDate to date, as measured by PMDateHelper.daysBetween, is added to
     * the plan start date. If daysBetween gives 7 for a card dated a week after the reference, the
     * card lands seven days after the plan started. A null refDate, feed or plan start returns
     * date unchanged.
     */
    public static Date relativiseDate(Date date, Feed feed, Date refDate) {
        if (refDate == null || feed == null || feed.getPrayerPlanStartDate() == null) {
            return date;
        }
        int offset = PMDateHelper.daysBetween(refDate, date);
        date = PMDateHelper.dateByAddingDaysTo(feed.getPrayerPlanStartDate(), offset);
        return date;
    }
}
