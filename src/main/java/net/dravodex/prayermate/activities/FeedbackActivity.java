/*
 * Shows a feedback and support screen and provides the actions behind its buttons. onCreate
 * inflates the layout, hides the patronage text when the billing manager reports no subscription
 * support, and enables the title back button, which onOptionsItemSelected handles by finishing.
 * Each one-argument instance handler passes this activity to a static counterpart that takes a
 * Context, so the same actions can be started from other screens. The actions build intents for a
 * feedback email with version, device and sync details, the store page, the help gallery, a share
 * sheet, a credits message, the patron screen and outside web pages.
 */
package net.dravodex.prayermate.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.settings.patron.PatronActivity;

@AndroidEntryPoint
public class FeedbackActivity extends Hilt_FeedbackActivity {

	/**
	 * Hilt injects this field during super.onCreate, so it can be read only after that call, as
	 * onCreate does.
	 */
	@Inject PlayBillingManager playBillingManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);

		if (!playBillingManager.supportsSubscriptions()) {
			View patronageView = findViewById(R.id.patronage_text);
			patronageView.setVisibility(View.GONE);
		}

		enableTitleBackButton();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home id is the title bar back button enabled in onCreate; any other item returns
		// false and so stays unhandled here.
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	public static void sendFeedback(Activity activity, View v) {
		Log.v("pm", "feedback click2");
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@exampleapp.example", null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "PrayerMate for Android Feedback");
		// These defaults stay in the body if the package lookup fails, giving "PrayerMate Version:
		// Unknown (0)".
		String versionNumber = "0";
		String versionName = "Unknown";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionNumber = "" + pInfo.versionCode;
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException exception) {
			versionName = "Unknown";
		}
		// The body opens with two blank lines so the user can type above the diagnostics; with
		// versionName 2.1 and versionCode 45 this line reads "PrayerMate Version: 2.1 (45)".
		String emailBody = "\n\nPrayerMate Version: " + versionName + " (" + versionNumber + ")";
		emailBody = emailBody + "\n" + "Android SDK Version: " + android.os.Build.VERSION.SDK_INT;
		emailBody = emailBody + "\n" + "Device: " + Build.DEVICE + " / "
				+ Build.MODEL + " / " + Build.PRODUCT + " / " + System.getProperty("os.arch");
		SyncManager syncManager = ((PrayerMateApplication)activity.getApplication()).getSyncManager();
		if (syncManager != null)
			emailBody = emailBody + "\n" + syncManager.getFeedbackEmailDebugString();
		// Appends the two sync adapter flags as 1 or 0 and then the last synced feeds value, so a
		// job that started but has not run gives "1 / 0 / " followed by that value.
		emailBody = emailBody + "\n" + (SyncAdapter.mHasStartedSyncJob?"1":"0") 
				+ " / " + (SyncAdapter.mHasRunSyncJob?"1":"0") 
				+ " / " + SyncAdapter.mFeedsSyncedLastTime;
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));

	}

	public static void rateApp(Context context, View v) {
		Log.v("pm", "rate click");
		Uri uri = MainActivity.getAppStoreLink(context);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// The store link is started only when some activity can handle it, so a device with no
		// match does nothing instead of throwing ActivityNotFoundException.
		if (context.getPackageManager().queryIntentActivities(i, 0).size() > 0) {
			context.startActivity(i);
		}
	}

	public static void getHelp(Context context, View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Passes the help page address and title to GalleryActivity under the keys "url" and
		// "title".
		bundle.putString("url", context.getString(R.string.Help_gallery_url));
		bundle.putString("title", context.getString(R.string.Help_gallery_title));
		intent.setClass(context, GalleryActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void joinMailingList(Context context, View v) {
		String url = "http://eepurl.com/example-list/";
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		if (context.getPackageManager().queryIntentActivities(i, 0).size() > 0) {
			context.startActivity(i);
		}
	}

	public static void shareApp(Context context, View v) {
		Log.v("pm", "shareclick");
		Intent myIntent = new Intent(Intent.ACTION_SEND);
		myIntent.setType("text/plain");
		// The shared text is the default tweet string, a space, then the app's web address.
		myIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.Feedback_Default_Tweet) + " " + "http://app.exampleapp.example/");
		context.startActivity(Intent.createChooser(myIntent, "Share using"));      
	}

	public static void showCredits(Context context, View v) {
		Log.v("pm", "credits click");

		MainActivity.showHelpMessage(context, "Credits", context.getString(R.string.Feedback_Credits_body_Android));

	}

	/**
	 * These handlers take only the clicked View, the shape Android needs for click handlers named
	 * in a layout.
	 */
	public void feedback(View v) {
		sendFeedback(this, v);
	}

	public void rate(View v) {
		rateApp(this, v);
	}

	public void credits(View v) {
		showCredits(this, v);
	}

	public void share(View v) {
		shareApp(this, v);
	}

	public void joinmailing(View v) {
		joinMailingList(this, v);
	}

	public void getHelp(View v) {
		getHelp(this, v);
	}

	public void buyPatronage(View v) {
		buyPatronage(this, v);
	}

	public void followOnTwitter(View v) {
		followOnTwitter(this, v);
	}

	public void followOnFacebook(View v) {
		followOnFacebook(this, v);
	}

	public void followOnInstagram(View v) {
		followOnInstagram(this, v);
	}

	public static void buyPatronage(Context context, View v) {
		Intent intent = new Intent();
		intent.setClass(context, PatronActivity.class);
		context.startActivity(intent);
	}

	public static void followOnTwitter(Context context, View v) {
		openUrl(context, "https://www.twitter.com/ExampleApp");
	}
	public static void followOnFacebook(Context context, View v) {
		openUrl(context, "https://www.facebook.com/ExampleApp");
	}
	public static void followOnInstagram(Context context, View v) {
		openUrl(context, "https://www.instagram.com/exampleapp");
	}

	/**
	 * Used by the follow actions; like rateApp it starts the view intent only when an activity
	 * resolves it and otherwise does nothing.
	 */
	static void openUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		if (context.getPackageManager().queryIntentActivities(i, 0).size() > 0) {
			context.startActivity(i);
		}
	}
}
