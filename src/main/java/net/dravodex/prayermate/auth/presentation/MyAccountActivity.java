/*
 * Shows the signed-in account's name, email and avatar, a live sync progress readout and a
 * sign-out action. From onStart to onStop it keeps a Firebase auth listener and a value listener
 * on the user's "user_props" node. From onResume to onPause it receives "updateSyncStatus"
 * broadcasts, each of which updates the percent label and spinner and restarts a 15-second timer
 * that hides them if no newer broadcast arrives. Sign-out turns sync off, shows a progress dialog
 * and logs out on a background thread. When the auth state becomes signed out or anonymous, the
 * listener dismisses that dialog and finishes the activity.
 */
package net.dravodex.prayermate.auth.presentation;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.util.UriHelper;

public class MyAccountActivity extends PMActivity implements GoogleApiClient.OnConnectionFailedListener  {

	static final String TAG = "pm MyAccountActivity";
	ProgressDialog mProgressDlg;



	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted here
	 * run on the main thread; used to hand loaded avatar bitmaps to the ImageView.
	 */
	Handler handler = new Handler();
	ValueEventListener mProfileListener;
	DatabaseReference mUserProps;

	/**
	 * Missing extras read as 0 and false, so a bundle without them hides both the spinner and the
	 * percent label and does not arm the timer.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.v("pm", "Broadcast received " + intent.getAction());

			Bundle b = intent.getExtras();
			if (b != null) {
				final int processed = b.getInt("processed");
				final int toProcess = b.getInt("toProcess");
				final boolean isSyncing = b.getBoolean("isSyncing");
				TextView progress = (TextView) findViewById(R.id.sync_progress);
				final ProgressBar spinner = (ProgressBar) findViewById(R.id.sync_spinner);
				boolean showstuckprogress = false;
				if (isSyncing)
				{
					spinner.setVisibility(View.VISIBLE);
					showstuckprogress = true;
				}
				else
				{
					spinner.setVisibility(View.GONE);
				}

				// The percent is shown only while work remains; the double division keeps the
				// fraction, e.g. processed 3 of toProcess 4 gives 0.75, which the percent format
				// renders as 75%, where int division would give 0.
				if (processed < toProcess) {
					progress.setText(NumberFormat.getPercentInstance().format((double) processed / (double) toProcess));
					progress.setVisibility(View.VISIBLE);
					showstuckprogress = true;
				} else {
					progress.setVisibility(View.GONE);
				}
				// Every broadcast that shows something cancels the pending timer and arms a fresh
				// one, so the views stay up only while broadcasts keep arriving less than 15
				// seconds apart.
				if (showstuckprogress)
				{
					if (mStuckProgressTimer != null)
					{
						mStuckProgressTimer.cancel();
					}
					final Timer timer = new Timer();
					mStuckProgressTimer = timer;
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Cancelling the Timer once its single task has fired lets its
							// background thread end.
							timer.cancel();
							runOnUiThread(new Runnable() {
								public void run() {
									// Drops a stale firing: if a later broadcast replaced
									// mStuckProgressTimer before this ran on the UI thread, the
									// newer timer owns the views.
									if (mStuckProgressTimer != timer)
										return;
									mStuckProgressTimer = null;
									// Stuck! Hide progress
									Log.v(TAG, "Hide stuck progress meter");
									progress.setVisibility(View.GONE);
									spinner.setVisibility(View.GONE);
								}
							});
						}
					}, 15000);

				}
			}
		}
	};

	GoogleApiClient mGoogleApiClient;
	/**
	 * Most recently armed stuck-progress timer, or null once it has fired; read and written on the
	 * UI thread.
	 */
	Timer mStuckProgressTimer;

	@Override
	public void onStart() {
		super.onStart();
		mAuth.addAuthStateListener(mAuthListener);
		listenForUserProps();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Not exported, so other apps cannot deliver this action to the receiver; paired with the
		// unregister in onPause.
		ContextCompat.registerReceiver(this, mMessageReceiver,
				new IntentFilter("net.dravodex.prayermate.updateSyncStatus"), Context.RECEIVER_NOT_EXPORTED);

	}

	@Override
	public void onPause()
	{
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; it is swallowed so onPause cannot fail here.
		try {
			unregisterReceiver(this.mMessageReceiver);
		} catch (IllegalArgumentException ignored) {

		}

	}

	void stopListeningForUserProps()
	{
		// Both fields are set together in listenForUserProps and cleared together here, so this is
		// a no-op when nothing is subscribed.
		if (mUserProps != null && mProfileListener != null) {
			mUserProps.removeEventListener(mProfileListener);
			mProfileListener = null;
			mUserProps = null;
		}
	}

	void listenForUserProps() {
		// onStart and the signed-in branch of the auth listener both call this, so clearing first
		// leaves at most one listener attached after repeated calls.
		stopListeningForUserProps();
		// When there is no Firebase manager or no user root, nothing is subscribed and the labels
		// keep their layout values.
		DatabaseReference root = getUserRoot();
		if (root != null) {
			Log.v(TAG, "Fetching user properties " + root.getKey());
			mUserProps = root.child("user_props");
			mProfileListener = mUserProps.addValueEventListener(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					// Called with the current value after subscribing and again on each change; a
					// missing name or email gives null, which TextView shows as empty text.
					TextView tv = findViewById(R.id.account_name_label);
					tv.setText((String) dataSnapshot.child("name").getValue());
					tv = findViewById(R.id.account_email_label);
					tv.setText((String) dataSnapshot.child("email").getValue());
					String url = (String) dataSnapshot.child("avatar_url").getValue();
					// A missing or empty avatar_url leaves whatever image is already shown.
					if (url != null && url.length() > 0)
					{
						loadProfileUrl(url);
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					Log.v(TAG, "Fetching properties cancelled: " + databaseError);
				}
			});
		}
		else {
			Log.v(TAG, "User root is null");
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (mAuthListener != null) {
			mAuth.removeAuthStateListener(mAuthListener);
		}
		stopListeningForUserProps();
	}

	/**
	 * Null when the activity has no Firebase manager; otherwise whatever that manager returns,
	 * which may itself be null.
	 */
	DatabaseReference getUserRoot()
	{
		if (getFirebaseManager() != null) {
			return getFirebaseManager().getUserRoot();
		}
		return null;
	}

	private FirebaseAuth mAuth;
	private FirebaseAuth.AuthStateListener mAuthListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAuth = FirebaseAuth.getInstance();
		// A signed-in, non-anonymous user re-subscribes to the profile; a null or anonymous user
		// closes the sign-out dialog if one is open and ends the activity.
		mAuthListener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
				FirebaseUser user = firebaseAuth.getCurrentUser();
				if (user != null && !user.isAnonymous()) {
					// User is signed in
					Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
					listenForUserProps();
				} else {
					// User is signed out
					Log.d(TAG, "onAuthStateChanged:signed_out");
					if (mProgressDlg != null)
					{
						mProgressDlg.dismiss();
						mProgressDlg = null;
					}
					// We should have signed out here, and this might be after sign out
					// Finish ourselves
					finish();
				}
			}
		};


		// Configure Google Sign In
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.google_client_id))
				.requestEmail()
				.build();

		// enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
		// and reports failures to onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();

		setContentView(R.layout.activity_my_account);

		TextView tv = findViewById(R.id.sync_instructions_label);
		// The instructions label is shown, and tapping it runs donate, only when the launching
		// intent carries show_instructions true; no extras means it is hidden.
		Bundle b = getIntent().getExtras();
		boolean show = false;
		if (b != null)
		{
			show = b.getBoolean("show_instructions", false);
		}
		if (show)
		{
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					donate();
				}
			});
		}
		else {
			tv.setVisibility(View.GONE);
		}

		enableTitleBackButton();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_account, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_sign_out) {
			signOut();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	void signOut()
	{
		PrayerMateApplication app = (PrayerMateApplication) getApplication();

		app.analyticsEvent("Sync_Sign_Out");

		showSpinner();

		// Sync is switched off on the UI thread before any logout work starts.
		SyncManager syncMgr = app.getSyncManager();
		if (syncMgr != null)
			syncMgr.setIsSyncEnabled(false, this);

		// One background thread runs Google sign-out and then the sync manager's logout in that
		// order; shutdown lets the queued task finish and then releases the thread.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {

			// Google sign out
			Auth.GoogleSignInApi.signOut(mGoogleApiClient);

			// Firebase sign out
			SyncManager mgr = app.getSyncManager();
			if (mgr != null)
				mgr.logOut();

		});
		executor.shutdown();
	}

	void showSpinner()
	{
		// Kept in mProgressDlg so the auth listener can dismiss it when the signed-out state
		// arrives.
		mProgressDlg = new ProgressDialog(this /* activity */);
		mProgressDlg.show();

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	void loadProfileUrl(String s)
	{
		final ImageView profileImg = findViewById(R.id.account_profile_image);
		// The bitmap is posted through handler so setImageBitmap runs on the main thread.
		UriHelper.setImageFromUri(profileImg, Uri.parse(s), 256, new UriHelper.OnImageLoadedHandler() {
			@Override
			public void onBitmapLoaded(Bitmap b) {
				final Bitmap bmp = b;
				Runnable r = new Runnable() {
					@Override
					public void run() {
						profileImg.setImageBitmap(bmp);
					}
				};
				handler.post(r);
			}
		});
	}


	protected void donate() {
		// Log analytics
		Bundle bundle = new Bundle();
		bundle.putString("Method", "MyAccount");
		PrayerMateApplication app = (PrayerMateApplication)getApplication();
		app.analyticsEvent("Donate", "MyAccount", bundle);

		// The page is opened only if some activity resolves ACTION_VIEW for the URL, so
		// startActivity cannot throw ActivityNotFoundException on a device with nothing to handle
		// it.
		String url = getResources().getString(R.string.donate_url);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		PackageManager manager = getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
		if (infos.size() > 0) {
			startActivity(i);
		}
	}

}
