package net.dravodex.prayermate.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;

/**
 * Receives prayermate:// links and the app's web links, from other apps and from feed
 * notifications, and hands the intent's data to PrayerMateURLHandler. The handler uses this
 * activity to show its dialogs and start the target screen, and may first fetch details from the
 * network, so the activity stays until the handler reports back and then closes. A missing link,
 * or one the handler does not know, just opens the app.
 */
public class PrayerMateURLActivity extends PMActivity implements PrayerMateURLHandler.PrayerMateURLHandlerDelegate {

    private static final String TAG = "PrayerMateURLActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the handler from the first launch is already at work.
        if (savedInstanceState != null) {
            return;
        }

        Uri uri = getIntent().getData();
        Log.v(TAG, "Opening link " + uri);
        boolean handled = false;
        if (uri != null) {
            handled = PrayerMateURLHandler.createBuilder(this)
                    .setURLHandlerDelegate(this)
                    .handleUrl(uri);
        }
        if (!handled) {
            openApp();
        }
    }

    @Override
    protected boolean hasHomeButton() {
        return false;
    }

    @Override
    public void urlWasHandled(boolean success) {
        Log.v(TAG, "Link handled: " + success);
        finish();
    }

    private void openApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
        finish();
    }
}
