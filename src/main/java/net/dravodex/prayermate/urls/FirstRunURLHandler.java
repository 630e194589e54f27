/*
 * Handles app links that arrive during first run. Rather than opening their targets, it passes
 * each target to static setters on the onboarding, default-feed, new-subject and add-page screens,
 * then starts MainActivity if it is not already running. Each public handle method first converts
 * the link with a helper from the base class. A null conversion reports urlWasHandled(false) to
 * the delegate when one is set, and a successful one reports true. Feed links are fetched
 * asynchronously, and the protected hooks let subclasses redirect where each value is sent.
 */
package net.dravodex.prayermate.urls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.add.AddPageViewModel;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryFeedFetcherDelegate;
import net.dravodex.prayermate.onboarding.DefaultFeedsActivity;
import net.dravodex.prayermate.onboarding.OnboardingActivity;
import net.dravodex.prayermate.settings.NewSubjectActivity;

public class FirstRunURLHandler extends PrayerMateURLHandler {

  public FirstRunURLHandler(Activity activity) {
    super(activity);
  }

  public FirstRunURLHandler(Activity activity, PrayerMateURLHandlerDelegate delegate) {
    super(activity, delegate);
  }

  /**
   * Builds a gallery entry from the feed's related-gallery address, copies the feed's icon fields
   * onto it, and offers it on NewSubjectActivity under a label naming the feed. relatedGalleryUrl
   * must be non-null; setPreinstalledFeed checks this before calling.
   */
  public static void prependRelatedGallery(Context context, GalleryFeed feed) {
    Gallery relatedGallery = new Gallery(context, feed.relatedGalleryUrl.toString(), context.getString(R.string.Feed_gallery_view_related_content));
    relatedGallery.iconUri = feed.iconUri;
    relatedGallery.iconName = feed.iconName;
    relatedGallery.iconType = feed.iconType;
    NewSubjectActivity.setPrependedGalleryItem(context.getString(R.string.Gallery_recommended_content_for_feed, feed.getLabel()),
      relatedGallery);
  }

  protected void setPreinstalledFeed(GalleryFeed feed) {
    DefaultFeedsActivity.setPreinstalledFeed(feed);
    if (feed.relatedGalleryUrl != null)
      prependRelatedGallery(context, feed);
  }

  /**
   * Feeds that cannot be preinstalled are offered as a recommended item instead.
   */
  protected void handleFirstGalleryFeed(GalleryFeed feed) {
    NewSubjectActivity.setPrependedGalleryItem(context.getString(R.string.Gallery_section_Recommended_feed), feed);
  }

  public void handleFeedUrl(Uri uri) {
    uri = getFeedUrlFromPrivateUrl(uri);
    if (uri != null) {
      Log.v("Firebase", "FirstRun (deep link?) handling feed URL " + uri);
      // Success and failure both end by launching the main screen, so first run still reaches it
      // when the fetch fails. didFinish only logs.
      GalleryFeedFetcherDelegate fetchDelegate = new GalleryFeedFetcherDelegate() {
        @Override
        public void galleryFeedFetchDidFinish(Integer id) {
          Log.v("Firebase", "FirstRun (deep link?) galleryFeedFetchDidFinish");
        }

        @Override
        public void galleryFeedFetchSuccessful(Integer id, GalleryFeed galleryFeed) {
          if (isFeedSuitableForDefault(galleryFeed)) {
            Log.v("Firebase", "FirstRun (deep link?) fetched free feed");
            setPreinstalledFeed(galleryFeed);
          } else {
            Log.v("Firebase", "FirstRun (deep link?) fetched paid/secure feed");
            handleFirstGalleryFeed(galleryFeed);
          }
          launchMainActivityIfRequired();
        }

        @Override
        public void galleryFeedFetchFailed(Integer id) {
          Log.v("Firebase", "FirstRun (deep link?) galleryFeedFetchFailed");
          launchMainActivityIfRequired();
        }
      };
      fetchGalleryFeed.executeDelegated(fetchDelegate, 0, uri.toString());
      // The delegate hears true as soon as the fetch starts, before it is known whether the fetch
      // succeeds or the feed is free.
      if (delegate != null)
        delegate.urlWasHandled(true);
    } else {
      Log.v("Firebase", "FirstRun (deep link?) could not handle feed URL");
      if (delegate != null) delegate.urlWasHandled(false);
    }
  }

  protected boolean isFeedSuitableForDefault(GalleryFeed galleryFeed) {
    // A feed qualifies only if its purchaseName is null or empty and it is not secure. For
    // example, an empty purchaseName on a non-secure feed gives true, and "x" gives false.
    if ((galleryFeed.purchaseName != null) && (galleryFeed.purchaseName.length() > 0)) // paid feed
      return false;
    return !galleryFeed.isSecureFeed();
  }

  protected void doHandleEnterListUrl(Uri uri) {
    OnboardingActivity.setPredefinedListUrl(uri);
  }

  public void handleEnterListUrl(Uri uri) {
    Uri listUrl = getListDetailsUrlFromPrivateUrl(uri);
    if (listUrl != null) {
      Log.v("Firebase", "FirstRun (deep link?) list URL was " + listUrl);
      doHandleEnterListUrl(listUrl);
      launchMainActivityIfRequired();
      if (delegate != null)
        delegate.urlWasHandled(true);
    } else {
      Log.v("Firebase", "FirstRun (deep link?) could not handle list URL " + uri);
      if (delegate != null) delegate.urlWasHandled(false);
    }
  }

  protected void doHandleGalleryUrl(String url) {
    AddPageViewModel.setFeaturedGalleryURL(url.toString());
  }

  public void handleGalleryUrl(Uri uri) {
    uri = getGalleryUrlFromPrivateUrl(uri);
    // The converted gallery address is what gets stored, not the incoming link.
    if (uri != null) {
      doHandleGalleryUrl(uri.toString());
      launchMainActivityIfRequired();
      if (delegate != null)
        delegate.urlWasHandled(true);
    } else {
      if (delegate != null) delegate.urlWasHandled(false);
    }
  }

  protected void doHandleGroupUrl(Uri uri) {
    OnboardingActivity.setAfterOnboardingUrl(uri);
  }

  public void handleGroupUrl(Uri uri) {
    // The link itself is kept: after onboarding it goes through handleUrl, which needs its type.
    if (getGroupUrlFromPrivateUrl(uri) != null) {
      doHandleGroupUrl(uri);
      launchMainActivityIfRequired();
      if (delegate != null)
        delegate.urlWasHandled(true);
    } else {
      if (delegate != null) delegate.urlWasHandled(false);
    }
  }

  /**
   * A null mainActivitySingleton is taken to mean the main screen is not running. The ACTION_MAIN
   * and LAUNCHER intent starts it the way the launcher would. If it is already running, nothing is
   * started.
   */
  protected void launchMainActivityIfRequired() {
    if (MainActivity.mainActivitySingleton == null) {
      Intent intent = new Intent(context, MainActivity.class);
      intent.setAction(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      context.startActivity(intent);
    }
  }

}
