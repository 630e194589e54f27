/*
 * FirstRunURLHandler variant whose overrides each just call the superclass, so first-run links
 * behave exactly as in the parent.
 */
package net.dravodex.prayermate.urls;

import android.app.Activity;
import android.net.Uri;

import net.dravodex.prayermate.feeds.GalleryFeed;

public class FlutterFirstRunURLHandler extends FirstRunURLHandler {

  /**
   * The constructor is protected, so only this package or subclasses can create one, and the
   * delegate it takes is optional as in the parent.
   */
  protected FlutterFirstRunURLHandler(Activity activity, PrayerMateURLHandlerDelegate delegate) {
    super(activity, delegate);
  }

  @Override
  protected void setPreinstalledFeed(GalleryFeed feed) {
    super.setPreinstalledFeed(feed);
  }

  @Override
  protected void handleFirstGalleryFeed(GalleryFeed feed) {
    super.handleFirstGalleryFeed(feed);
  }

  @Override
  protected void doHandleEnterListUrl(Uri uri) {
    super.doHandleEnterListUrl(uri);
  }

  @Override
  protected void doHandleGalleryUrl(String url) {
    super.doHandleGalleryUrl(url);
  }

  @Override
  protected void doHandleGroupUrl(Uri uri) {
    super.doHandleGroupUrl(uri);
  }

  @Override
  protected void launchMainActivityIfRequired() {
    super.launchMainActivityIfRequired();
  }
}
