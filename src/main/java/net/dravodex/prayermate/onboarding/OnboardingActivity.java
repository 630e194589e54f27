package net.dravodex.prayermate.onboarding;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.CreateFromListActivity;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.auth.presentation.SignInActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.orm.Attachment;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryBase;
import net.dravodex.prayermate.orm.SubjectBase;
import net.dravodex.prayermate.settings.AdvancedActivity;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;

/**
 * Walks a new user through two intro pages, then creates the six default lists. The user fills "My
 * Family", then "Sharing my faith", then chooses feeds, and the activity finishes. Restoring a
 * backup or signing into sync can end it sooner.
 */
public class OnboardingActivity extends PMActivity
{

	/**
	 * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link FragmentPagerAdapter} derivative, which will keep every
	 * loaded fragment in memory.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;


	protected ProgressDialog mProgressDlg = null;
	protected Timer mHideSpinnerTimer;
	/**
	 * Mirrors the ViewPager's current item. The Next button advances it, and onPageSelected writes
	 * the real position back after swipes.
	 */
	protected int page = 0;
	protected Category mMyFamily = null;
	protected Category mUnbelievers = null;
	/**
	 * Request codes tell results apart in onActivityResult, so the three values must stay
	 * distinct.
	 */
	protected static final int POPULATE_LIST = 77;
	protected static final int CHOOSE_FEEDS = 78;
	protected static final int RESTORE_FROM_BACKUP = 79;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;

	/** The URL of a predefined list, passed on when walking the user through
	 *  onboarding for the "Sharing my faith" list.
	 */
	protected static Uri predefinedListUrl = null;
	/**
	 * Static so it can be set through setAfterOnboardingUrl before this activity starts.
	 * finishOnboarding handles it once and then clears it.
	 */
	protected static Uri afterOnboardingUrl = null;

	/**
	 * ArrayList for Onboarding Lists Data
	 */
	ArrayList<Long> onboardingLists = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_onboarding);
		getPrayerMateApplication().analyticsEvent("Onboarding_open");

		// Set up a blank action bar. Make the buttons at the bottom actual buttons.
		setTitle(null);


		// Create the adapter that will return a fragment for each of the
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		final Button nextButton = (Button) findViewById(R.id.intro_btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next has no upper bound of its own, but it is hidden on the last page, so page
				// stays within getCount() - 1.
				page++;
				mViewPager.setCurrentItem(page, true);
			}
		});

		final SpringDotsIndicator titleIndicator = (SpringDotsIndicator) findViewById(R.id.pager_title_strip);
		titleIndicator.setViewPager(mViewPager);

		final Button getStartedButton = (Button) findViewById(R.id.intro_btn_finish);
		getStartedButton.setText(getString(R.string.Onboarding_get_started_with_list_Android, getString(R.string.Default_List_My_Family)));
		getStartedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPopulatingLists();
			}
		});

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position)
			{
				page = position;
				getPrayerMateApplication().analyticsEvent("Onboarding_change_page", "" + position);

				// The last page is index getCount() - 1, which is 1 with two pages. There the dots
				// and Next give way to the get-started button.
				if(position >= mSectionsPagerAdapter.getCount() - 1)
				{
					titleIndicator.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					getStartedButton.setVisibility(View.VISIBLE);

				}
				else
				{
					titleIndicator.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.VISIBLE);
					getStartedButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Registered here and unregistered in onPause, so session broadcasts are handled only
		// while this activity is in the foreground. RECEIVER_NOT_EXPORTED limits it to broadcasts
		// from this app.
		ContextCompat.registerReceiver(this, mMessageReceiver,
						  new IntentFilter("net.dravodex.prayermate.invalidateSession"),
						  ContextCompat.RECEIVER_NOT_EXPORTED);
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Also cancels any pending download timer, so it cannot fire while paused.
		hideSpinner();

		try
		{
			// unregisterReceiver throws if the receiver is not registered. The exception is
			// swallowed so onPause always completes.
			unregisterReceiver(mMessageReceiver);
		}
		catch (RuntimeException e)
		{
			// do nothing
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_onboarding, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();


		if (id == R.id.action_restore) {

			restoreFromBackup();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void restoreFromBackup()
	{
		String showSyncSetting="";
		PrayerMateApplication pmApp = (PrayerMateApplication) getApplication();
		pmApp.analyticsEvent("Onboarding_restore");

		FirebaseRemoteConfig frc = pmApp.getFirebaseRemoteConfig();
		if(frc != null)
		{
			showSyncSetting = frc.getString("show_sync_setting");
		}

		// The sync choice is offered unless the remote value is exactly "no". With no remote
		// config the value stays "", so the choice is shown.
		boolean showSync = !(showSyncSetting != null && showSyncSetting.equals("no"));

		if(showSync)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.Onboarding_restore_source_title))
				.setMessage(getString(R.string.Onboarding_restore_source_body))
				.setCancelable(true)
				.setNeutralButton(getString(R.string.Onboarding_restore_source_export), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						restoreFromDropboxBackup();
					}
				})
				.setPositiveButton(getString(R.string.Onboarding_restore_source_sync), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						signIn();
					}
				});

			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			restoreFromDropboxBackup();
		}
	}

	protected void signIn()
	{
		getPrayerMateApplication().analyticsEvent("Onboarding_restore_sync");

		Intent resultIntent = new Intent();
		resultIntent.setClass(this, SignInActivity.class);
		// Uses the same request code as the import path, so both results are handled alike.
		startActivityForResult(resultIntent, RESTORE_FROM_BACKUP);
	}

	protected void restoreFromDropboxBackup()
	{
		getPrayerMateApplication().analyticsEvent("Onboarding_restore_import");

		Intent importIntent = new Intent();
		importIntent.setClass(this, AdvancedActivity.class);

		Bundle extras = new Bundle();
		extras.putBoolean("import_data", true);
		importIntent.putExtras(extras);
		startActivityForResult(importIntent, RESTORE_FROM_BACKUP);
	}

	protected void startPopulatingLists()
	{
		getPrayerMateApplication().analyticsEvent("Onboarding_get_started");

		createDefaultLists();
		// createDefaultLists must run first, because it sets mMyFamily, which populateList
		// dereferences.
		populateList(mMyFamily);
	}

	protected void populateList(Category list)
	{
		Intent createListIntent = new Intent();
		createListIntent.setClass(this, CreateFromListActivity.class);

		Bundle extras = new Bundle();
		extras.putLong("cid", list.getId());
		extras.putBoolean("useCategoryNameAsTitle", true);
		extras.putBoolean("skipCompletionMessage", true);
		extras.putBoolean("allowEmptyList", true);
		extras.putBoolean("hideBackButton", true);

		// Identity check against the categories set by createDefaultLists. Any other list gets no
		// instructions.
		if(list == mMyFamily)
		{
			extras.putString("instructions", getString(R.string.Onboarding_list_instructions_my_family));
			extras.putString("emptyListConfirmation", getString(R.string.Onboarding_confirm_skip_list));
		}
		else if(list == mUnbelievers)
		{
			extras.putString("instructions", getString(R.string.Onboarding_list_instructions_unbelievers));
			extras.putString("emptyListConfirmation", getString(R.string.Onboarding_confirm_skip_list));

			if(predefinedListUrl != null)
			{
				extras.putString("list_details_url", predefinedListUrl.toString());
			}
		}

		createListIntent.putExtras(extras);

		startActivityForResult(createListIntent, POPULATE_LIST);
	}


	protected Attachment createListPhoto(Category category, String localResourceName)
	{
		Attachment attachment = Attachment.createAttachment();
		attachment.setCategory(category);
		attachment.setAttachmentType(Attachment.kPhotoAttachmentType);
		attachment.setResourceName(localResourceName);
		attachment.update();

		return attachment;
	}


	protected Category createDefaultList(String listName, String localResourceName)
	{
		// Reuses a list with the same name, so running onboarding again creates no second copy. A
		// photo is added only when none is attached.
		Category list = Category.findExistingCategoryByName(listName);
		if (list == null)
		{
			list = Category.createCategory();
			list.setName(listName);
			list.update();
		}

		if(!list.hasAttachedPhoto())
		{
			createListPhoto(list, localResourceName);
		}

		return list;
	}

	protected void createDefaultLists()
	{
		Category bibPrayers = createDefaultList(
				getString(R.string.Default_List_Biblical_Prayers),
				"default_cat_image_biblical_prayers");
		onboardingLists.add(bibPrayers.getId());


		Category walk = createDefaultList(
				getString(R.string.Default_List_My_Walk_With_God),
				"default_cat_image_personal_godliness");
		onboardingLists.add(walk.getId());


		mMyFamily = createDefaultList(
				getString(R.string.Default_List_My_Family),
				"default_cat_image_my_family");
		onboardingLists.add(mMyFamily.getId());

		Category church = createDefaultList(
				getString(R.string.Default_List_My_Church),
				"default_cat_image_my_church");
		onboardingLists.add(church.getId());

		mUnbelievers = createDefaultList(
				getString(R.string.Default_List_Sharing_My_Faith),
				"default_cat_image_unbelievers");
		onboardingLists.add(mUnbelievers.getId());


		Category world = createDefaultList(
				getString(R.string.Default_List_World_Mission),
				"default_cat_image_world_mission");
		onboardingLists.add(world.getId());
	}


	protected void chooseFeeds()
	{
		Intent chooseFeedsIntent = new Intent();
		chooseFeedsIntent.setClass(this, DefaultFeedsActivity.class);

		startActivityForResult(chooseFeedsIntent, CHOOSE_FEEDS);
	}

	protected void handlePopulateList(Bundle extras)
	{
		long catId = extras.getLong("cid");
		Category c = Category.getCategory(catId);
		String countName = "Onboarding_populate_list";

		// A count of 0 means the user skipped the list. A missing count is logged as populated.
		if(extras.containsKey("count") && extras.getInt("count") == 0)
		{
			countName = "Onboarding_skip_populate";
		}

		getPrayerMateApplication().analyticsEvent(
				countName, c != null ? c.getName() : "Unknown");

		// My Family leads on to Sharing my faith. Any other result, including Sharing my faith,
		// opens the feed chooser. Without mMyFamily set, the feed chooser opens as well.
		if(mMyFamily != null && catId == mMyFamily.getId().longValue())
		{
			populateList(mUnbelievers);
		}
		else
		{
			chooseFeeds();
		}
	}

	/**
	 * @param requestCode The request code originally supplied to startActivityForResult(),
	 *                    allowing you to identify who this result came from.
	 * @param resultCode  The integer result code returned by the child activity
	 *                    through its setResult().
	 * @param data        An Intent, which can return result data to the caller
	 *                    (various data can be attached to Intent "extras").
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			// resultCode is ignored, so any return from the feed chooser, including cancel, ends
			// onboarding.
			case CHOOSE_FEEDS:
				finishOnboarding();
				break;

			case POPULATE_LIST:
				if(data != null)
				{
					Bundle extras = data.getExtras();
					if(extras != null)
					{
						handlePopulateList(extras);
					}
				}
				break;

			case RESTORE_FROM_BACKUP:
				// Imported data ends onboarding at once. A fresh sign-in shows a spinner for at
				// most five seconds while data arrives. The invalidateSession broadcast then calls
				// checkForExistingUserData.
				if(hasImportedData())
				{
					finish();
				}
				else if (isSignedIn())
				{
					startDownloadTimer();
				}

				break;
		}
	}

	private void finishOnboarding()
	{
		if(afterOnboardingUrl !=  null)
		{
			PrayerMateURLHandler urlHandler = PrayerMateURLHandler.createBuilder(this).build();
			urlHandler.handleUrl(afterOnboardingUrl);
			afterOnboardingUrl = null;
		}

		SharedPreferences builtIn = getSharedPreferences("onboarding_lists", MODE_PRIVATE);
		SharedPreferences.Editor be = builtIn.edit();
		Log.d("pm", "Added defaults.");
		be.apply();

		this.finish();
	}

	protected boolean hasImportedData()
	{
		// Both subjects and categories must exist. If either count is zero, nothing counts as
		// imported.
		return SubjectBase.getQueryBuilder(this).count() > 0 &&
			   CategoryBase.getQueryBuilder().count() > 0;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment
	{
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber)
		{
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			Bundle args = getArguments();
			int sectionNumber = args.getInt(ARG_SECTION_NUMBER);

			// The layout is looked up by name from a 1-based section number. Position 0 gives
			// section 1 and inflates fragment_onboarding1. Each such layout must exist, because an
			// unknown name yields id 0.
			int fragmentId = getResources().getIdentifier(
					"fragment_onboarding" + sectionNumber, "layout", getActivity().getPackageName());

			View rootView = inflater.inflate(fragmentId, container, false);

			// Only the second page has this shortcut. It starts the same flow as the get-started
			// button.
			if(sectionNumber == 2)
			{
				View clickFamily = rootView.findViewById(R.id.key_list_my_family);
				if (clickFamily != null)
				{
					clickFamily.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Assumes the fragment is hosted by OnboardingActivity.
							OnboardingActivity oba = (OnboardingActivity) getActivity();
							oba.startPopulatingLists();
						}
					});
				}
			}

			return rootView;
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class).
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}
	}


	public static void setPredefinedListUrl(Uri url)
	{
		predefinedListUrl = url;
	}

	public static void setAfterOnboardingUrl(Uri url)
	{
		afterOnboardingUrl = url;
	}


	// Back navigation is disabled during onboarding.
	@Override
	public void onBackPressed()
	{
		return;
	}


	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			/*
			 * Sync login happens in background. Once the user's data is
			 * there, leave the onboarding screens.
			 */

			checkForExistingUserData();
		}
	};


	protected boolean isSignedIn()
	{
		SyncManager sm = getSyncManager();
		// A missing sync manager counts as not signed in.
		return sm != null && sm.isAnonymous() == false;
	}


	protected void startDownloadTimer()
	{
		// Hiding first cancels any earlier timer, so only one is ever pending.
		hideSpinner();
		showSpinner();

		final Timer timer = new Timer();
		mHideSpinnerTimer = timer;
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the Timer thread. The dialog has to be dismissed on the UI thread.
				timer.cancel();
				mHideSpinnerTimer = null;

				// Dismiss the progress dialog.
				OnboardingActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						hideSpinner();
					}
				});
			}
		}, 5000);
	}


	@Override
	public void hideSpinner()
	{
		// Called by the timer, by onPause and by startDownloadTimer. Nulling the field lets
		// repeated calls cancel nothing twice.
		super.hideSpinner();

		if(mHideSpinnerTimer != null)
		{
			mHideSpinnerTimer.cancel();
			mHideSpinnerTimer = null;
		}
	}


	private void showSpinner()
	{
		showSpinner(null, null);
	}



	protected void checkForExistingUserData()
	{
		/*
			If they've signed into sync with an account and their
			data is there, end the Onboarding screen. We don't need
			it if they've already gotten set up.
		 */

		boolean signedIn = hasImportedData() && isSignedIn();

		if (signedIn)
		{
			finish();
		}
	}

}
