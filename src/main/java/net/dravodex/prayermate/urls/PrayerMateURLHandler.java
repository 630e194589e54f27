/*
 * Turns incoming links into in-app navigation. getUrlType classifies a Uri by its host, and
 * handleUrl sends it to one handler per type. Each handler either starts an activity at once or
 * begins a network fetch whose delegate callbacks on this same instance finish the work. Universal
 * links fetch metadata first and then feed the returned deep link back through handleUrl.
 * Custom-scheme links are rewritten into https URLs by the get...FromPrivateUrl methods, keyed on
 * the first path segment, and an optional PrayerMateURLHandlerDelegate hears the outcome through
 * urlWasHandled.
 */
package net.dravodex.prayermate.urls;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.CreateFromListActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.presentation.ChurchSearchActivity;
import net.dravodex.prayermate.auth.presentation.CreateSharedListActivity;
import net.dravodex.prayermate.auth.presentation.PreviewSharedListActivity;
import net.dravodex.prayermate.auth.presentation.SharedListShareActivity;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.gallery.FeedMetadataFetcherDelegate;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryFeedFetcherDelegate;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;
import net.dravodex.prayermate.gallery.usecases.FetchFeedMetadataUseCase;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase;
import net.dravodex.prayermate.groups.JoinChurchGroupActivity;
import net.dravodex.prayermate.groups.ShareHomeActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.remote.OkHttpClientRemote;
import net.dravodex.prayermate.remote.RemoteService;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.settings.RemindersActivity;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.patron.PatronActivity;

/**
 * Implements both fetcher delegate interfaces so the fetch use cases call back into this instance,
 * which keeps the activity, parent gallery, delegate and spinner flag it was built with for the
 * whole request.
 */
public class PrayerMateURLHandler implements
		GalleryFeedFetcherDelegate,
		FeedMetadataFetcherDelegate{

    private static final String TAG = "URL";
	
	/**
	 * One remote service is shared by both fetch use cases below; field initialisers run before
	 * the constructor body, so both use cases exist before any handle method can run.
	 */
	final private RemoteService remoteService = new OkHttpClientRemote();

    final FetchGalleryFeedUseCase fetchGalleryFeed = new FetchGalleryFeedUseCase(remoteService);
    final FetchFeedMetadataUseCase fetchMetadata = new FetchFeedMetadataUseCase(remoteService);

    /**
     * Activity used as the Context for every startActivity and string lookup; its Application also
     * supplies the DAO session in handleSubjectId and handleListId.
     */
    Activity context;
    /**
     * When true and a parent gallery is set, feed downloads show and hide that gallery's spinner;
     * the flag is only ever switched on, via showSpinner.
     */
    protected boolean mShowSpinner;
	GalleryActivity parentGallery;
    /**
     * Optional listener; every call to it below is guarded by a null check, so handlers also work
     * without one.
     */
    PrayerMateURLHandlerDelegate delegate;

    /**
     * Collects options and picks the concrete handler in build; the two boolean flags give four
     * cases, and the spinner and parent gallery are applied only in the two non-first-run cases.
     */
    public static class Builder {
        Activity mContext;
        boolean mShowSpinner;
        PrayerMateURLHandlerDelegate mDelegate;
        GalleryActivity mParentGallery;
        boolean mIsFirstRun;
        boolean mIsFlutter;

        public Builder(Activity context) {
            mContext = context;
        }
        /**
         * Counts rows in the Feed table and returns true when there is at least one; an SQLite
         * error is logged and treated as no feeds, so the method returns false rather than
         * throwing.
         */
        boolean checkForExistingFeeds() {
            boolean result = false;
            try {
                long count = Feed.getQueryBuilder().count();
                if(count > 0)
                    result = true;
            } catch (SQLiteException e) {
                Log.v(TAG, "SQL Error checking for existing feeds: " + e);
            }
            return result;
        }

        public Builder setIsFlutter(boolean isFlutter){
            mIsFlutter = isFlutter;
            return this;
        }
        public Builder setIsFirstRun(boolean isFirstRun){
            mIsFirstRun = isFirstRun;
            return this;
        }
        public Builder setShowSpinner() {
            mShowSpinner = true;
            return this;
        }
        public Builder setURLHandlerDelegate(PrayerMateURLHandlerDelegate delegate){
            mDelegate = delegate;
            return this;
        }
        public Builder setParentGallery(GalleryActivity parentGallery){
            mParentGallery = parentGallery;
            return this;
        }
        /**
         * Example: setIsFlutter(true) with setIsFirstRun(false) gives a FlutterURLHandler with the
         * delegate and parent gallery, plus the spinner if requested; setIsFirstRun(true) in
         * either branch passes only the context and delegate, so a parent gallery and
         * setShowSpinner have no effect there.
         */
        public PrayerMateURLHandler build(){
            if(mIsFlutter){
                if(mIsFirstRun){
                    Log.v("Firebase", "Creating first run Flutter URL handler");
                    return new FlutterFirstRunURLHandler(mContext, mDelegate);
                }
                else {
                    Log.v("Firebase", "Creating Flutter URL handler");
                    PrayerMateURLHandler handler =  new FlutterURLHandler(mContext, mDelegate, mParentGallery);
                    if(mShowSpinner)
                        handler.showSpinner();
                    return handler;
                }
            }
            else{
                if(mIsFirstRun){
                    Log.v("Firebase", "Creating first run URL handler");
                    return new FirstRunURLHandler(mContext, mDelegate);
                }
                else {
                    Log.v("Firebase", "Creating standard URL handler");
                    PrayerMateURLHandler handler =  new PrayerMateURLHandler(mContext, mDelegate, mParentGallery);
                    if(mShowSpinner)
                        handler.showSpinner();
                    return handler;
                }
            }
        }
        /**
         * Builds a fresh handler on each call, so every URL gets its own instance and its own
         * fetch callbacks; returns false for unrecognised URL types.
         */
        public boolean handleUrl(Uri uriData) {
            PrayerMateURLHandler handler = build();
            return handler.handleUrl(uriData);
        }
    }

    public static Builder createBuilder(Activity context){
        return new Builder(context);
    }

    /**
     * Constructors are protected, so code outside this package and its subclasses goes through the
     * Builder; delegate and parent gallery may both be null.
     */
    protected PrayerMateURLHandler(Activity context) {
        this(context, null, null);
    }
    protected PrayerMateURLHandler(Activity context, PrayerMateURLHandlerDelegate delegate){
        this(context, delegate, null);
    }
    protected PrayerMateURLHandler(Activity context, PrayerMateURLHandlerDelegate delegate,
                                   GalleryActivity parentGallery){
        this.context  = context;
        this.delegate = delegate;
        this.parentGallery = parentGallery;
    }
    /**
     * Must be called before handleUrl to affect a feed download, because downloadPrivateFeed reads
     * the flag when the fetch starts.
     */
    public void showSpinner(){
        mShowSpinner = true;
    }

    /**
     * Told whether a link led somewhere; false means the link's id or list path could not be
     * resolved, or a fetch failed.
     */
    public interface PrayerMateURLHandlerDelegate {
        public void urlWasHandled(boolean success);
    }

    /**
     * One constant per host recognised by getUrlType; kPrayNowUrlType stands for universal links
     * rather than a host name.
     */
    public enum EnumPrayerMateURLType{
        kPrayNowUrlType,
        kFeedUrlType,
        kGalleryUrlType,
        kPrayerPackUrlType,
        kEnterListUrlType,
        kRemindersUrlType,
        kGroupUrlType,
        kCreateGroupUrlType,
        kSubjectUrlType,
        kListUrlType,
        kPatronageUrlType,
        kPrayerMateShareUrlType,
        kUnknownUrlType
    }

    /**
     * Classifies by host only, in a fixed order, with the universal-link test first so a universal
     * host never reaches the name checks. Names match case-insensitively, so feed and FEED both
     * give kFeedUrlType, while a null or unlisted host gives kUnknownUrlType.
     */
    public static EnumPrayerMateURLType getUrlType(Uri openURL){
        String host = openURL.getHost();
        // The null check also protects isUniversalLink, which calls equalsIgnoreCase on the host
        // directly.
        if(host != null) {
            if (isUniversalLink(openURL)) {
                Log.v(TAG, "Processing URL as kPrayNowUrlType: " + openURL);
                return EnumPrayerMateURLType.kPrayNowUrlType;
            }
            if (host.equalsIgnoreCase("feed")) {
                Log.v(TAG, "Processing URL as kFeedUrlType: " + openURL);
                return EnumPrayerMateURLType.kFeedUrlType;
            }
            if (host.equalsIgnoreCase("gallery")) {
                Log.v(TAG, "Processing URL as kGalleryUrlType: " + openURL);
                return EnumPrayerMateURLType.kGalleryUrlType;
            }
            if (host.equalsIgnoreCase("prayerpack")) {
                Log.v(TAG, "Processing URL as kPrayerPackUrlType: " + openURL);
                return EnumPrayerMateURLType.kPrayerPackUrlType;
            }
            if (host.equalsIgnoreCase("enterlist")) {
                Log.v(TAG, "Processing URL as kEnterListUrlType: " + openURL);
                return EnumPrayerMateURLType.kEnterListUrlType;
            }
            if (host.equalsIgnoreCase("reminders")) {
                Log.v(TAG, "Processing URL as kRemindersUrlType: " + openURL);
                return EnumPrayerMateURLType.kRemindersUrlType;
            }
            if (host.equalsIgnoreCase("group")) {
                Log.v(TAG, "Processing URL as kGroupUrlType: " + openURL);
                return EnumPrayerMateURLType.kGroupUrlType;
            }
            if (host.equalsIgnoreCase("creategroup")) {
                Log.v(TAG, "Processing URL as kCreateGroupUrlType: " + openURL);
                return EnumPrayerMateURLType.kCreateGroupUrlType;
            }
            if (host.equalsIgnoreCase("subject")) {
                Log.v(TAG, "Processing URL as kSubjectUrlType: " + openURL);
                return EnumPrayerMateURLType.kSubjectUrlType;
            }
            if (host.equalsIgnoreCase("list")) {
                Log.v(TAG, "Processing URL as kListUrlType: " + openURL);
                return EnumPrayerMateURLType.kListUrlType;
            }
            if (host.equalsIgnoreCase("patronage")) {
                Log.v(TAG, "Processing URL as kPatronageUrlType: " + openURL);
                return EnumPrayerMateURLType.kPatronageUrlType;
            }
            if (host.equalsIgnoreCase("share")) {
                Log.v(TAG, "Processing URL as kPrayerMateShareUrlType: " + openURL);
                return EnumPrayerMateURLType.kPrayerMateShareUrlType;
            }
        }
        Log.v(TAG, "Processing URL as kUnknownUrlType: " + openURL + " (host " + host +")");
        return EnumPrayerMateURLType.kUnknownUrlType;
    }
    /**
     * Returns true as soon as a type is recognised and its handler has been called, not when that
     * handler's work succeeded; asynchronous outcomes reach the delegate later.
     */
    public boolean handleUrl(Uri openURL) {
        switch(getUrlType(openURL)){
            case kPrayNowUrlType:
                handlePrayNowUrl(openURL);
                return true;
            case kFeedUrlType:
                handleFeedUrl(openURL);
                return true;
            case kGalleryUrlType:
                handleGalleryUrl(openURL);
                return true;
            case kPrayerPackUrlType:
                handlePrayerPackUrl(openURL);
                return true;
            case kEnterListUrlType:
                handleEnterListUrl(openURL);
                return true;
            case kRemindersUrlType:
                handleRemindersUrl(openURL);
                return true;
            case kGroupUrlType:
                handleGroupUrl(openURL);
                return true;
            case kCreateGroupUrlType:
                handleCreateGroupUrl(openURL);
                return true;
            case kSubjectUrlType:
                handleSubjectUrl(openURL);
                return true;
            case kListUrlType:
                handleListUrl(openURL);
                return true;
            case kPatronageUrlType:
                handlePatronageUrl(openURL);
                return true;
            case kPrayerMateShareUrlType:
                handlePrayerMateShareUrl(openURL);
                return true;
            case kUnknownUrlType:
            default:
                return false;
        }
    }
    /**
     * Static check with no effect beyond logging, usable before building a handler.
     */
    public static boolean canHandleUrl(Uri openURL) {
        return getUrlType(openURL) != EnumPrayerMateURLType.kUnknownUrlType;
    }
	/**
	 * Requires a non-null host. Accepts the quicklink host exactly, ignoring case, or the cards
	 * storage host with an optional dev suffix; that regex is anchored and case-sensitive, so an
	 * extra subdomain prefix does not match.
	 */
	public static boolean isUniversalLink(Uri uri){
        String host = uri.getHost();
        return host.equalsIgnoreCase("quicklink.example") ||
                host.matches("^cards(dev)?\\.storage\\.example$");
    }
    /**
     * Starts an asynchronous metadata lookup; feedMetadataFetchSuccessful then re-enters handleUrl
     * with the returned deep link. Request id 0 is passed here and in downloadPrivateFeed, and the
     * callbacks below ignore it.
     */
    public void handlePrayNowUrl(Uri openURL) {
		Log.v(TAG, "Handle prayNow url " + openURL);
		fetchMetadata.executeDelegated(this, 0, openURL);
	}  
	/**
	 * A download starts only when the link maps to a feed URL; the delegate is then told from
	 * galleryFeedFetchSuccessful or galleryFeedFetchFailed rather than here.
	 */
	public void handleFeedUrl(Uri openURL) {
        Uri privateURL = getFeedUrlFromPrivateUrl(openURL);
        if(privateURL != null)
            downloadPrivateFeed(privateURL.toString());
	}

    /**
     * Opens list creation with the details URL and a from_url flag in the extras.
     */
    protected void handleEnterListDetailsUrl(String url){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("list_details_url", url);
        bundle.putBoolean("from_url", true);
        intent.setClass(context, CreateFromListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Reports false when the link has no recognised path prefix, and true once the list screen has
     * been started.
     */
    public void handleEnterListUrl(Uri openURL) {
        Uri listDetailsUrl = getListDetailsUrlFromPrivateUrl(openURL);
        if(listDetailsUrl != null) {
            handleEnterListDetailsUrl(listDetailsUrl.toString());
            if (delegate != null)
                delegate.urlWasHandled(true);
        }
        else{
            if (delegate != null)
                delegate.urlWasHandled(false);
        }
	}
    /**
     * Opens the gallery on the converted URL, passed as the url extra.
     */
    protected void doHandleGalleryURLString(String galleryUrl) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", galleryUrl.toString());
        intent.setClass(context, GalleryActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
	/**
	 * Reports true to the delegate whether or not the link could be converted and a gallery
	 * opened.
	 */
	public void handleGalleryUrl(Uri openURL) {
		Log.d("pm", "setting gallery url");
        Uri privateURL = getGalleryUrlFromPrivateUrl(openURL);
        if(privateURL != null)
            doHandleGalleryURLString(privateURL.toString());
        if(delegate != null)
            delegate.urlWasHandled(true);
	}
    /**
     * Opens the multi-card gallery at item index 0 for the given pack URL.
     */
    protected void doHandlePrayerPackUrlString(String prayerPackUrl) {
        Intent intent = new Intent();
        intent.setClass(context, MulticardGalleryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("item_index", 0);
        bundle.putString("prayer_pack_url", prayerPackUrl);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
	public void handlePrayerPackUrl(Uri openURL) {
        Uri privateURL = getPrayerPackUrlFromPrivateUrl(openURL);
        if(privateURL != null)
            doHandlePrayerPackUrlString(privateURL.toString());
        if(delegate != null)
            delegate.urlWasHandled(true);
	}
	/**
	 * Ignores the link's path and query; any reminders link just opens the reminders screen.
	 */
	public void handleRemindersUrl(Uri openURL) {
		Intent intent = new Intent();
		intent.setClass(context, RemindersActivity.class);
		context.startActivity(intent);
        if(delegate != null)
            delegate.urlWasHandled(true);
	}  
    /**
     * Takes the local database id of a group already on the device and opens its sharing screen.
     */
    protected void handleGroupById(long groupId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        intent.setClass(context, SharedListShareActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
	}
    /**
     * Opens a preview of the remote shared list, identified only by its URL.
     */
    protected void handleGroupByUrl(String groupUrl){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", groupUrl);
        intent.setClass(context, PreviewSharedListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * An invite link has a last path segment starting with invite. and the group id in the segment
     * before it. For example, segments a, g42, invite.html give id g42, which is looked up among
     * local groups. Any other path is previewed by URL, and the delegate hears true in every case,
     * including group not found.
     */
    public void handleGroupUrl(Uri openURL) {
        Uri privateURL = getGroupUrlFromPrivateUrl(openURL);
        if(privateURL != null) {
            Log.v("Groups", "handleGroupURL: " + privateURL);
            List<String> path = privateURL.getPathSegments();
            if(path.size() >= 2 && path.get(path.size()-1).startsWith("invite.")){
                String groupId = path.get(path.size()-2);
                Log.v("Groups", "Invite others to group " + groupId);
                // An empty id segment skips the lookup.
                if(groupId.length() > 0){
                    Category group = SharedListManager.findExistingGroupById(context, groupId, false);
                    if(group != null)
                        handleGroupById(group.getId());
                    else{
                        Log.v("Groups", "Group not found!");
                    }
                }
            }
            else {
                handleGroupByUrl(privateURL.toString());
            }
        }
        if(delegate != null)
            delegate.urlWasHandled(true);
	}
	/**
	 * Chooses invitation-based group creation or organisation search. Traces: ?id=5 creates with
	 * invitation id 5; ?token=t creates with token t; ?organisation=abc alone opens organisation
	 * search for abc; ?id=5&organisation=abc still creates with id 5, because any invitation value
	 * takes priority.
	 */
	public void handleCreateGroupUrl(Uri openURL) {
        String token = openURL.getQueryParameter("token");
        String id = openURL.getQueryParameter("id");
        String organisation = openURL.getQueryParameter("organisation");
        String inviteId = null;
        // Empty parameters become null, so the checks below only need to test for null.
        if(token != null && token.length() == 0)
            token = null;
        if(id != null && id.length() == 0)
            id = null;
        // an empty organisation parameter drops the invitation id
        if(organisation == null || organisation.length() != 0)
            inviteId = id;
        // With no organisation parameter, a link with neither token nor id still opens plain group
        // creation with no invitation extras; ?organisation= with no token falls to the else
        // branch with an empty slug.
        if(token != null || inviteId != null || organisation == null) {
            Log.v("Groups", "handleCreateGroupURL invitation: " + token + " / " + inviteId);
            handleCreateGroup(token, inviteId);
        }
        else {
            Log.v("Groups", "handleCreateGroupURL organisation: " + organisation);
            handleCreateOrganisationGroup(organisation);
        }
	}

    /**
     * Opens church search prefilled with the organisation slug, then reports success.
     */
    protected void handleCreateOrganisationGroup(String slug){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("org_slug", slug);
        intent.setClass(context, ChurchSearchActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        if(delegate != null)
            delegate.urlWasHandled(true);
    }

    /**
     * Only non-null invitation values are put in the bundle, so an absent token or id leaves its
     * key out entirely.
     */
    protected void handleCreateGroup(String inviteToken, String inviteId){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
        if(inviteToken != null)
            bundle.putString("invitation_token", inviteToken);
        if(inviteId != null)
            bundle.putString("invitation_id", inviteId);
		intent.setClass(context, CreateSharedListActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
        if(delegate != null)
            delegate.urlWasHandled(true);
	}
    /**
     * Needs a non-empty id query parameter holding a sync id; a missing or empty one reports false
     * without touching the database.
     */
    private void handleSubjectUrl(Uri openURL) {
        String param = openURL.getQueryParameter("id");
        if(param != null && param.length() != 0){
            Log.v("URLs", "handleSubjectUrl: " + param);
            handleSubjectId(param);
        }
        else if(delegate != null)
            delegate.urlWasHandled(false);
    }
    /**
     * Same rule as handleSubjectUrl, applied to lists.
     */
    private void handleListUrl(Uri openURL) {
        String param = openURL.getQueryParameter("id");
        if(param != null && param.length() != 0){
            Log.v("URLs", "handleListUrl: " + param);
            handleListId(param);
        }
        else if(delegate != null)
            delegate.urlWasHandled(false);
    }
    /**
     * Opens the patron screen; the link's contents are not used.
     */
    protected void doHandlePatronageUrl(){
        Intent intent = new Intent();
        intent.setClass(context, PatronActivity.class);
        context.startActivity(intent);
    }
    private void handlePatronageUrl(Uri openUrl) {
        doHandlePatronageUrl();
        if(delegate != null)
            delegate.urlWasHandled(true);
    }

    /**
     * Opens the join screen for an organisation's church group, keyed by slug.
     */
    protected void doJoinOrgGroup(String orgSlug){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("org_slug", orgSlug);
        intent.setClass(context, JoinChurchGroupActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    protected void openGroupsHome(){
        Intent intent = new Intent();
        intent.setClass(context, ShareHomeActivity.class);
        context.startActivity(intent);
    }
    /**
     * A share link with path /organisation/stmarks gives segments organisation and stmarks and
     * joins that organisation. A path with only organisation, or any other first segment, opens
     * the groups home, and the delegate always hears true.
     */
    private void handlePrayerMateShareUrl(Uri openUrl) {
        List<String> path = openUrl.getPathSegments();
        if(path.size() > 1 && path.get(0).equals("organisation"))
            doJoinOrgGroup(path.get(1));
        else
            openGroupsHome();
        if(delegate != null)
            delegate.urlWasHandled(true);
    }

    /**
     * Shows the spinner only when showSpinner was called and a parent gallery exists;
     * galleryFeedFetchDidFinish hides it under the same two conditions, so show and hide stay
     * paired.
     */
    void downloadPrivateFeed(String url) {
		if(mShowSpinner && parentGallery != null)
			parentGallery.showSpinner(0);
        fetchGalleryFeed.executeDelegated(this, 0, url);
	}

    /**
     * Fetch completion callback; it only undoes the spinner shown in downloadPrivateFeed.
     */
    public void galleryFeedFetchDidFinish(Integer requestId) {
        if(mShowSpinner && parentGallery != null)
            parentGallery.hideSpinner();
	}

    /**
     * Runs afterMessage when the dialog button is clicked, so the delegate learns the outcome only
     * after the user responds.
     */
    protected void showDialogMessage(String title, String message, final Runnable afterMessage){
        MainActivity.showHelpMessage(context, title, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                afterMessage.run();
            }
        });
    }

    /**
     * Runs the fetched feed's own action with the parent gallery, which may be null.
     */
    protected void doHandleFeed(GalleryFeed feed){
        feed.performAction(context, parentGallery, 0);
    }

	/**
	 * A feed that needs a newer client is not acted on; the user sees a message and the delegate
	 * still gets true once it is dismissed. Otherwise the feed's action runs first and the
	 * delegate is told true straight after.
	 */
	public void galleryFeedFetchSuccessful(Integer requestId, final GalleryFeed feed) {
        if(feed.requiresNewerClientVersion()){
            showDialogMessage(context.getString(R.string.Feed_requires_newer_client), context.getString(R.string.Feed_requires_newer_client_message),  new Runnable(){
                public void run() {
                    if(delegate != null)
                        delegate.urlWasHandled(true);
                }
            });
        }
        else{
            doHandleFeed(feed);
            if(delegate != null)
                delegate.urlWasHandled(true);
        }
	}
    /**
     * Reports false, but only after the user clicks the dialog button.
     */
    public void galleryFeedFetchFailed(Integer requestId) {
        showDialogMessage(context.getString(R.string.feed_gallery_feed_fetch_failed_title), context.getString(R.string.feed_gallery_feed_fetch_failed_message),  new Runnable(){
            public void run() {
                if(delegate != null)
                    delegate.urlWasHandled(false);
            }
        });
    }

    public Uri getListDetailsUrlFromPrivateUrl(Uri baseURL){
        if(baseURL.getScheme().startsWith("http"))
            return baseURL;

        List<String> path = baseURL.getPathSegments();
        if(path.size() > 0) {
            String base = null;
            if(path.get(0).equals("1"))
                base = "https://regional-storage.example/galleries/predefined_lists";
            if(base != null) {
                // Replacing the leading /segment keeps the rest of the path and its slashes after
                // the base, while the incoming URI's own host is dropped.
                String urlString = baseURL.getPath().replaceFirst("^/" + path.get(0), base);
                urlString = urlString.replaceFirst(".html$", ".json");
                Log.v(TAG, "Parsed predefined list details URL as " + urlString);
                return Uri.parse(urlString);
            }
            else
                Log.v(TAG, "Unknown domain for predefined list details: " + path.get(0));
        }
        return null;
    }
    public Uri getFeedUrlFromPrivateUrl(Uri baseURL){
        if(baseURL.getScheme().startsWith("http") && baseURL.getPath().endsWith(".json"))
            return baseURL;

        List<String> path = baseURL.getPathSegments();
        if(path.size() > 0) {
            String base = null;
            if(path.get(0).equals("1"))
                base = "https://cards.regional-storage.example";
            else if(path.get(0).equals("0"))
                base = "https://cardsdev.regional-storage.example";
            if(base != null) {
                String urlString = baseURL.getPath().replaceFirst("^/" + path.get(0), base);
                urlString = urlString.replaceFirst(".html$", ".json");
                Log.v(TAG, "Parsed private feed URL as " + urlString);
                return Uri.parse(urlString);
            }
            else
                Log.v(TAG, "Unknown domain " + path.get(0));
        }
        return null;
    }
    /**
     * Same prefix mapping as for feeds but without the .html to .json rewrite, so handleGroupUrl
     * still sees the original invite. last segment.
     */
    public Uri getGroupUrlFromPrivateUrl(Uri baseURL){
        if(baseURL.getScheme().startsWith("http"))
            return baseURL;

        List<String> path = baseURL.getPathSegments();
        if(path.size() > 0) {
            String base = null;
            if(path.get(0).equals("1"))
                base = "https://cards.regional-storage.example";
            else if(path.get(0).equals("0"))
                base = "https://cardsdev.regional-storage.example";
            if(base != null) {
                String urlString = baseURL.getPath().replaceFirst("^/" + path.get(0), base);
                Log.v(TAG, "Parsed shared list URL as " + urlString);
                return Uri.parse(urlString);
            }
            else
                Log.v(TAG, "Unknown domain " + path.get(0));
        }
        return null;
    }
    public Uri getGalleryUrlFromPrivateUrl(Uri baseURL){
        if(baseURL.getScheme().startsWith("http"))
            return baseURL;

        List<String> path = baseURL.getPathSegments();
        if(path.size() > 0) {
            String base = null;
            if(path.get(0).equals("1"))
                base = "https://regional-storage.example/galleries";
            if(base != null) {
                String urlString = baseURL.getPath().replaceFirst("^/" + path.get(0), base);
                urlString = urlString.replaceFirst(".html$", ".json");
                Log.v(TAG, "Parsed private gallery URL as " + urlString);
                return Uri.parse(urlString);
            }
            else
                Log.v(TAG, "Unknown domain " + path.get(0));
        }
        return null;
    }
    /**
     * Same mapping as getFeedUrlFromPrivateUrl, except that every link whose scheme starts with
     * http passes through, whatever its extension.
     */
    public Uri getPrayerPackUrlFromPrivateUrl(Uri baseURL){
        if(baseURL.getScheme().startsWith("http"))
            return baseURL;

        List<String> path = baseURL.getPathSegments();
        if(path.size() > 0) {
            String base = null;
            if(path.get(0).equals("1"))
                base = "https://cards.regional-storage.example";
            else if(path.get(0).equals("0"))
                base = "https://cardsdev.regional-storage.example";
            if(base != null) {
                String urlString = baseURL.getPath().replaceFirst("^/" + path.get(0), base);
                urlString = urlString.replaceFirst(".html$", ".json");
                Log.v(TAG, "Parsed private prayer pack URL as " + urlString);
                return Uri.parse(urlString);
            }
            else
                Log.v(TAG, "Unknown domain " + path.get(0));
        }
        return null;
    }

    /**
     * Dispatches the resolved deep link through this same handler, so a subclass's overrides and
     * this instance's delegate and spinner settings apply to it too.
     */
    public void feedMetadataFetchSuccessful(Integer requestId, Uri deepLink) {
        Log.v(TAG, "Processing metadata URL "+ deepLink);
        handleUrl(deepLink);
    }

    /**
     * Same failure dialog as a feed fetch, reporting false once the button is clicked.
     */
    public void feedMetadataFetchFailed(Integer requestId) {
        MainActivity.showHelpMessage(context,
                context.getString(R.string.feed_gallery_feed_fetch_failed_title),
                context.getString(R.string.feed_gallery_feed_fetch_failed_message),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (delegate != null)
                            delegate.urlWasHandled(false);
                    }
                });
    }

    /**
     * Nothing to undo here, since the metadata lookup shows no spinner.
     */
    public void feedMetadataFetchDidFinish(Integer requestId) {
    }
    /**
     * The sid extra carries the local database id, not the sync id from the link.
     */
    protected void openSubjectPage(long subjectId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("sid", subjectId);
        intent.setClass(context, SubjectCardsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * The cid extra carries the local category id, not the sync id from the link.
     */
    protected void openListPage(long listId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("cid", listId);
        intent.setClass(context, ListsOverviewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Resolves the sync id through the subject's Couchbase mapper against the app's DAO session;
     * the page opens and success is reported only when a matching subject exists.
     */
    private void handleSubjectId(String syncId) {
        SubjectDao dao = ((PrayerMateApplication)context.getApplication()).getSession().getSubjectDao();
        Subject subject = (Subject)Subject.getSubjectCouchbaseMapper().getObjectBySyncId(dao, syncId);
        boolean success = false;
        if(subject != null) {
            openSubjectPage(subject.getId());
            success = true;
        }
        if(delegate != null)
            delegate.urlWasHandled(success);
    }
    /**
     * List counterpart of handleSubjectId, looking up a Category by sync id and reporting whether
     * one was found.
     */
    private void handleListId(String syncId) {
        CategoryDao dao = ((PrayerMateApplication)context.getApplication()).getSession().getCategoryDao();
        Category category = (Category)Category.getCategoryCouchbaseMapper().getObjectBySyncId(dao, syncId);
        boolean success = false;
        if(category != null) {
            openListPage(category.getId());
            success = true;
        }
        if(delegate != null)
            delegate.urlWasHandled(success);
    }
}
