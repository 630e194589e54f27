/*
 * Runs the first-launch screen, which offers two paths: set up default content, or restore
 * existing data. Get started creates the default lists and starts a gallery fetch for the default
 * feed. It then seeds sample subjects and cards plus a subscribed feed subject, flags each list
 * for onboarding and finishes. Restore opens either the backup import screen or sign-in, depending
 * on a remote config flag. onActivityResult then checks the local database or the sign-in state to
 * decide whether to finish with result 77.
 */
package net.dravodex.prayermate.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.inject.Inject;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.auth.presentation.SignInActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.gallery.GalleryFeedFetcherDelegate;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryFeedUseCase;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryBase;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectBase;
import net.dravodex.prayermate.settings.AdvancedActivity;

public class NewOnboardingActivity extends net.dravodex.prayermate.onboarding.Hilt_NewOnboardingActivity implements GalleryFeedFetcherDelegate {

	private static final String TAG = "DefaultFeed";

	/**
	 * FETCH_FEED_DETAILS only picks a spinner title. RESTORE_FROM_BACKUP and LOG_IN are also
	 * request codes checked in onActivityResult.
	 */
	protected static final int FETCH_FEED_DETAILS = 1;
	protected static final int RESTORE_FROM_BACKUP = 2;
	protected static final int LOG_IN = 3;

	/**
	 * Ids of the categories made or found by createDefaultLists. setup flags each one for
	 * onboarding after the default content is written.
	 */
	ArrayList<Long> onboardingLists = new ArrayList<>();

	/**
	 * Static, so a fetched feed survives into later instances in the same process, and
	 * initiateFetch then skips the fetch. Null until galleryFeedFetchSuccessful runs.
	 */
	protected static GalleryFeed defaultFeed;

	/**
	 * The single open progress dialog, or null. hideSpinner clears it, so later calls from the
	 * fetch callback, the timer or onDestroy do nothing.
	 */
	ProgressDialog mProgressDlg;
	protected Timer mHideSpinnerTimer;
	final Handler handler = new Handler();

	@Inject FetchGalleryFeedUseCase fetchGalleryFeed;

	@Override
	protected boolean hasHomeButton() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding_new);

		getPrayerMateApplication().analyticsEvent("Onboarding_open");
		setTitle(null);
		
		findViewById(R.id.button_get_started).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			setup();
			}
			});

		findViewById(R.id.button_restore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreFromBackup();
			}
		});

		// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so the image starts hidden
		// in landscape.
		updateLayout(getResources().getConfiguration().orientation == 2);

	}

	/**
	 * Lists must exist before createDefaultContent looks them up by name. initiateFetch runs
	 * before createDefaultContent, which uses defaultFeed only if it is set by then.
	 * createDefaultContent itself calls finish(), so the flagging loop runs on an activity already
	 * finishing.
	 */
	public void setup() {
		getPrayerMateApplication().analyticsEvent("Onboarding_Flow_Get_Started_Clicked");
		createDefaultLists();
		initiateFetch();
		createDefaultContent();
		for (Long listId : onboardingLists) {
			OnboardingUtils.setListOnboarding(this, listId, true);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed, so the screen is left only through get started or restore.
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//No menu here
		return true;
	}

	@Override protected void onDestroy() {
        // finishedSetup is written on every destroy, whichever path the user took.
        fetchGalleryFeed.dispose();
		hideSpinner();
		PreferenceManager.getDefaultSharedPreferences(PrayerMateApplication.instance.getApplicationContext()).edit()
				.putBoolean("finishedSetup", true).apply();
		super.onDestroy();
	}

	protected Attachment createListPhoto(Category list, String resourceName) {
		Attachment a = Attachment.createAttachment();
		a.setCategory(list);
		a.setAttachmentType(Attachment.kPhotoAttachmentType);
		a.setResourceName(resourceName);
		a.update();
		return a;
	}

	/**
	 * Reuses a list that already has this name, so running onboarding again does not duplicate it.
	 * The photo is added only when the list lacks one.
	 */
	protected Category createDefaultList(String name, String imageName) {
		Category list = Category.findExistingCategoryByName(name);
		if (list == null) {
			list = Category.createCategory();
			list.setName(name);
			list.update();
		}
		if (!list.hasAttachedPhoto()) {
			createListPhoto(list, imageName);
		}

		return list;
	}

	protected void createDefaultLists() {

		// Create all of the available lists by default.
		for (ArrayList<String> details : OnboardingUtils.getDefaultLists(getApplicationContext())) {
			// Column 0 holds the list code, which is turned into a localized name. Column 2 holds
			// the photo resource name.
			String listName = OnboardingUtils.getListNameFromCode(details.get(0), getApplicationContext());
			Category list = createDefaultList(listName, details.get(2));

			onboardingLists.add(list.getId());
		}
	}

	protected void chooseFeeds() {
		Intent i = new Intent();
		i.setClass(this, DefaultFeedsActivity.class);

	}

	public void showSpinner(int id) {
		// Creates a fresh dialog on each call and overwrites mProgressDlg, so callers hide any
		// open dialog first. An id outside the three cases shows an untitled dialog.
		mProgressDlg = new ProgressDialog(this);
		switch (id) {
		case FETCH_FEED_DETAILS:
			mProgressDlg.setTitle(getString(R.string.Created_shared_list_pending_auth));
			break;

		case RESTORE_FROM_BACKUP:
			mProgressDlg.setTitle(getString(R.string.advanced_dropbox_please_wait));
			break;

		case LOG_IN:
			mProgressDlg.setTitle(getString(R.string.advanced_dropbox_please_wait));
			break;
		}
		mProgressDlg.show();
	}

	@Override
	public void hideSpinner() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	protected void initiateFetch() {
		// Skipped when a feed is already held in defaultFeed. Token 1 is passed back to the
		// delegate callbacks, which here ignore it.
		if (defaultFeed == null) {
			showSpinner(FETCH_FEED_DETAILS);
			fetchGalleryFeed.executeDelegated(this, 1, Feed.defaultFeedUrl());
		}
	}

	@Override
	public void galleryFeedFetchDidFinish(Integer token) {
		// The only fetch callback that hides the spinner. The success and failure callbacks leave
		// it open.
		hideSpinner();
	}

	@Override
	public void galleryFeedFetchSuccessful(Integer token, GalleryFeed feed) {
		Log.v(TAG,"galleryFeedFetchSuccessful: " + feed.getLabel());
		// Stored statically for createDefaultContent and for later instances.
		defaultFeed = feed;

	}

	@Override
	public void galleryFeedFetchFailed(Integer token) {
		Log.v(TAG,"galleryFeedFetchFailed");
	}
	
	protected void createDefaultContent() {
		
		getPrayerMateApplication().analyticsEvent("Onboarding_create_default_content");

		// Lists are found by their localized default names. If a list is missing, its sample cards
		// are skipped.
		Category biblicalPrayers, myWalkWithGod;
		biblicalPrayers = Category.findExistingCategoryByName(getString(R.string.Default_List_Biblical_Prayers));
		myWalkWithGod = Category.findExistingCategoryByName(getString(R.string.Default_List_My_Walk_With_God));

		Card card;
		if (biblicalPrayers != null) {
			card = createDefaultCard(biblicalPrayers, getString(R.string.Default_subject_name_lords_prayer),
					getString(R.string.Default_content_lords_prayer_body));
			
			// Each seeded subject, including the feed subject below, is registered as a default
			// subject.
			OnboardingUtils.setDefaultSubject(getApplicationContext(), card.getSubjectId());
			
			card = createDefaultCard(biblicalPrayers, getString(R.string.Default_subject_name_938),
					getString(R.string.Default_content_938_body));

			OnboardingUtils.setDefaultSubject(getApplicationContext(), card.getSubjectId());

		}
		
		if (myWalkWithGod != null) {
			card = createDefaultCard(myWalkWithGod, getString(R.string.Default_subject_name_colossians),
					getString(R.string.Default_content_colossians_body),
					getString(R.string.Default_content_colossians_intro));

			OnboardingUtils.setDefaultSubject(getApplicationContext(), card.getSubjectId());
		}
		
		String feedUrl;
		
		// Example: with no fetched feed yet, defaultFeed is null and the URL comes from
		// Feed.defaultFeedUrl(). A null result there skips the feed subject entirely.
		if (defaultFeed != null && defaultFeed.url != null) {
			feedUrl = defaultFeed.url.toString();
		} else {
			feedUrl = Feed.defaultFeedUrl();
		}
		
		if (feedUrl != null) {
			// The feed subject gets no category. subscribedAt is set only after the subject is
			// saved, so the feed is written twice.
			Feed feed = Feed.createFeed(this);
			feed.setUrl(feedUrl);
			feed.update();
			Subject s = Subject.createSubject(this, false);
			s.setName(getString(R.string.Onboarding_First_feed_title));
			s.setFeed(feed);
			s.update();
			
			OnboardingUtils.setDefaultSubject(getApplicationContext(), s.getId());
			
			feed.setSubscribedAt(new Date());
			feed.update();

		}
		// Requests a manual sync for the app's sync account, marks first run complete and
		// finishes. setup later calls finish() again.
		SyncAdapter.requestManualSync(this, getPrayerMateApplication().getSyncAccount());

		((PrayerMateApplication)getApplication()).markFirstRunComplete();
		finish();

	}

	protected Card createDefaultCard(Category list, String name, String text) {
		return createDefaultCard(list, name, text, null);
	}

	/**
	 * Builds one subject in the list and its cards. With an intro, the intro card gets stack order
	 * 0 and the main card gets 1. Without one, the main card gets 0. Each card gets its own random
	 * stack group. Returns the main card, whose subject id callers register as a default.
	 */
	protected Card createDefaultCard(Category list, String name, String text, String intro) {

		Subject s = Subject.createSubject(this, false);
		s.setName(name);
		s.setCategory(list);
		s.update();

		int stackOrderBegin = 0;

		// Check for intro content
		if (intro != null && intro.length() > 0) {
			Card c = Card.createCard(this);
			c.setSubject(s);
			c.setText(intro);
			c.setStackOrder(stackOrderBegin);
			c.setStackGroup(UUID.randomUUID().toString());
			c.update();

			stackOrderBegin++;
		}

		Card c = Card.createCard(this);
		c.setSubject(s);
		c.setText(text);
		c.setStackGroup(UUID.randomUUID().toString());
		c.setStackOrder(stackOrderBegin);
		c.update();

		return c;

	}

	protected void restoreFromBackup() {

		PrayerMateApplication app = (PrayerMateApplication) getApplication();
		app.analyticsEvent("Onboarding_restore");

		// Only the exact value "no" skips the choice dialog. A null config or any other value
		// shows it.
		FirebaseRemoteConfig config = app.getFirebaseRemoteConfig();

		String testSetting = "";
		if (config != null)
			testSetting = config.getString("show_sync_setting");

		boolean showSyncSetting = true;
		if (testSetting != null && testSetting.equals("no")) showSyncSetting = false;


		if (showSyncSetting) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// Captured because this inside the listeners refers to the listener, not the activity.
			Activity me = this;
			alert.setTitle(getString(R.string.Onboarding_restore_source_title))
					.setMessage(getString(R.string.Onboarding_restore_source_body))
					.setCancelable(true)
					.setNeutralButton(getString(R.string.Onboarding_restore_source_export), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							restoreFromDropboxBackup(getPrayerMateApplication(), me);
						}
					})
					.setPositiveButton(getString(R.string.Onboarding_restore_source_sync), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							signIn(getPrayerMateApplication(), me);
						}
					});

			AlertDialog dlg = alert.create();
			dlg.show();
		} else {
			restoreFromDropboxBackup(this.getPrayerMateApplication(),this);
		}
	}

	/**
	 * Takes the calling activity, so the LOG_IN result is delivered to that activity's
	 * onActivityResult.
	 */
	public static void signIn(PrayerMateApplication application, Activity me) {
		application.analyticsEvent("Onboarding_restore_sync");
		Intent intent = new Intent();
		intent.setClass(application, SignInActivity.class);
		me.startActivityForResult(intent,LOG_IN);
	}

	/**
	 * Starts AdvancedActivity with import_data set to true, for a result under RESTORE_FROM_BACKUP
	 * delivered to that activity's onActivityResult.
	 */
	public static void restoreFromDropboxBackup(PrayerMateApplication application, Activity me) {
		application.analyticsEvent("Onboarding_restore_import");
		Intent intent = new Intent();
		intent.setClass(application, AdvancedActivity.class);
		Bundle data = new Bundle();
		data.putBoolean("import_data", true);
		intent.putExtras(data);
		me.startActivityForResult(intent, RESTORE_FROM_BACKUP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is ignored, and success is judged from local state instead. If the check
		// fails, the onboarding screen stays up.
		if (requestCode == RESTORE_FROM_BACKUP) {
			if (hasImportedData()) {
				setResult(77);
				finish();
			}
		} else if (requestCode == LOG_IN) {
			if (isSignedIn()) {
				// Wait for sync to complete
				startDownloadTimer(LOG_IN);
			}
		}


	}
	protected boolean hasImportedData() {
		// True only when at least one subject and at least one category exist. Subjects restored
		// without any lists give false.
		return SubjectBase.getQueryBuilder(this).count() > 0 && CategoryBase.getQueryBuilder().count() > 0;
	}

	protected boolean isSignedIn() {
		SyncManager manager = getSyncManager();
		// A missing manager and an anonymous account both count as not signed in.
		return (manager != null && !manager.isAnonymous());

	}
	protected void startDownloadTimer(int importType) {
		// Hides any open dialog first, so the new one takes its place in mProgressDlg.
		hideSpinner();
		showSpinner(importType);
		mHideSpinnerTimer = new Timer();

		// The delay is a fixed 5000 ms, not a sync signal. The TimerTask runs on the timer's
		// thread, so dialog and finish work is posted to the UI thread.
		mHideSpinnerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHideSpinnerTimer = null;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideSpinner();
						setResult(77);
						((PrayerMateApplication) getApplication()).markFirstRunComplete();
						((PrayerMateApplication) getApplication()).markNotFirstPrayerSession();
						finish();
					}
				});

			}
		}, 5000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout(newConfig.orientation == 2);
	}

	private void updateLayout(boolean isLandscape) {
		if (isLandscape == true) {
			findViewById(R.id.imageView2).setVisibility(View.GONE);
		} else {
			findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
		}
	}
}
