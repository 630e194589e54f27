/*
 * Shows a splash layout for a short delay, then opens MainActivity and finishes itself with a
 * fade-out. onCreate migrates reminders and sets the delay. onStart posts the delayed hand-off and
 * onStop cancels it, so leaving the screen early stops the jump, and coming back posts it again
 * with the full delay. Launch extras pass through: a non-empty "uri" becomes MainActivity's
 * "target_uri" extra, and an "action" goes to PushNotificationManager after MainActivity is
 * started.
 */
package net.dravodex.prayermate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.feeds.PushNotificationManager;
import net.dravodex.prayermate.orm.Reminder;

public class SplashActivity extends PMActivity
{

	// Splash screen timer
	private static int SPLASH_TIME_OUT = 1000;
	int mTimeout;
	private final Handler mHandler = new Handler();
	
	public Boolean shouldCheckPasscodeOnResume() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTimeout = SPLASH_TIME_OUT;
		
		try {
			setContentView(R.layout.activity_splash);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mTimeout = 0;
		}
		
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();

		Reminder.migrateReminders(this);

	}
	
	@Override
	public void onStart() {

		super.onStart();

		mHandler.postDelayed(new Runnable() {
			/*
			 * Showing splash screen with a timer.
			 */
			@Override
			public void run() {
				proceedToActivity();
				finish();
				overridePendingTransition(0, R.anim.fadeout);
			}
		}, mTimeout);
	}

	@Override
	public void onStop() {
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}
	
	void proceedToActivity() {
		Intent i = new Intent(this, MainActivity.class);
		
		Bundle extras = this.getIntent().getExtras();
		
		if (extras != null) {
			if (extras.containsKey("uri")) {
				String target_uri = extras.getString("uri");
				if (target_uri.length() > 0) {
					Bundle bundle = new Bundle();
		            bundle.putString("target_uri", target_uri);

		            i.putExtras(bundle);
				}
			}
		}

		startActivity(i);

		if (extras != null) {
			if (extras.containsKey("action")) {
				String action = extras.getString("action");
				PushNotificationManager.getPushNotificationManager().handlePushNotificationAction(this, action, extras);
			}
		}
	}
	
	@Override
	protected boolean hasHomeButton() {
		return false;
	}
}
