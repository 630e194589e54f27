/*
 * Link handler that sends several link actions to the Flutter side as named messages through
 * PMFlutterActivity.flutterCallbackHandler: gallery, prayerPack, reminders, subject, list and
 * feed. It also shows dialogs there. The other overrides just call the superclass, so group,
 * organisation, patronage and list-details links keep the base behaviour.
 */
package net.dravodex.prayermate.urls;

import android.app.Activity;
import android.net.Uri;

import net.dravodex.prayermate.activities.PMFlutterActivity;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.gallery.GalleryActivity;

public class FlutterURLHandler extends PrayerMateURLHandler {

  protected FlutterURLHandler(Activity activity, PrayerMateURLHandlerDelegate delegate, GalleryActivity galleryActivity) {
    super(activity, delegate, galleryActivity);
  }

  @Override
  protected void handleEnterListDetailsUrl(String policyLink) {
      super.handleEnterListDetailsUrl(policyLink);
  }

  @Override
  protected void doHandleGalleryURLString(String s) {
    PMFlutterActivity.flutterCallbackHandler.sendAMessage("gallery", s);
  }

  @Override
  protected void doHandlePrayerPackUrlString(String s) {
    PMFlutterActivity.flutterCallbackHandler.sendAMessage("prayerPack", s);
  }

  @Override
  public void handleRemindersUrl(Uri uri) {
    // The uri is ignored, and the reminders message carries an empty payload.
    PMFlutterActivity.flutterCallbackHandler.sendAMessage("reminders", "");
  }

  @Override
  protected void handleGroupById(long group_id) {
    super.handleGroupById(group_id);
  }

  @Override
  protected void handleGroupByUrl(String group_url) {
    super.handleGroupByUrl(group_url);
  }

  @Override
  protected void handleCreateOrganisationGroup(String org_url) {
    super.handleCreateOrganisationGroup(org_url);
  }

  @Override
  protected void handleCreateGroup(String s, String s1) {
    super.handleCreateGroup(s, s1);
  }

  @Override
  protected void doHandlePatronageUrl() {
    super.doHandlePatronageUrl();
  }

  @Override
  protected void doJoinOrgGroup(String org_url) {
    super.doJoinOrgGroup(org_url);
  }

  @Override
  protected void openGroupsHome() {
    super.openGroupsHome();
  }

  @Override
  protected void openSubjectPage(long subject_id) {
    // Ids go across as decimal strings, so subject 42 is sent as "42".
    PMFlutterActivity.flutterCallbackHandler.sendAMessage("subject", String.valueOf(subject_id));
  }

  @Override
  protected void openListPage(long list_id) {
    PMFlutterActivity.flutterCallbackHandler.sendAMessage("list", String.valueOf(list_id));
  }

  @Override
  protected void showDialogMessage(String title, String message, Runnable callback) {
    // The callback runs right after showADialog returns, not from any button in the dialog. It
    // must be non-null.
    PMFlutterActivity.flutterCallbackHandler.showADialog(title, message);
    callback.run();
  }

  @Override
  protected void doHandleFeed(GalleryFeed feed) {
    // Only the feed's address is sent, so feed.url must be non-null.
    PMFlutterActivity.flutterCallbackHandler.sendAMessage("feed", feed.url.toString());
  }
}
