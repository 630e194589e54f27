/*
 * Shows the invite details for one local shared list: its share URL as text, a send-intent chooser
 * for that URL, and a QR code image whose address is read from the list's cloud node in Firebase
 * Realtime Database. The list comes from a long "group_id" extra and must be a shared list, or the
 * screen closes. The QR listener is registered in onCreate, removed in onStop and registered again
 * in onStart. Cancelled reads are retried through a main-thread Handler whose pending posts onStop
 * also clears.
 */
package net.dravodex.prayermate.auth.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMActivity;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.util.GlideApp;

public class SharedListShareActivity extends PMActivity {
    private static final String TAG = "SharedList";

    /**
     * Non-null only while a listener is registered; onStart uses null to decide whether to
     * register again.
     */
    private ValueEventListener mListener;
    /**
     * Kept after the listener is removed; stopListeneringForQRCode checks both fields before
     * acting.
     */
    private DatabaseReference mQRRef;
    /**
     * Holds the delayed retry posts so that onStop can drop them all at once.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());

    private Category mGroup;

    @Override
    public void onStart() {
        super.onStart();
        // Skips registering right after onCreate, which already did so. After onStop, or after the
        // QR code loaded and the listener removed itself, it registers again.
        if (mGroup != null && mListener == null) {
            listenForQRCode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping pending retries first stops a queued attempt from registering a new listener
        // after the screen has stopped.
        mRetryHandler.removeCallbacksAndMessages(null);
        stopListeneringForQRCode();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate( state );

        setContentView(R.layout.activity_shared_list_share);

        TextView t = (TextView) findViewById(R.id.qr_invite_description);
        String desc = getString(R.string.PrayerMate_Share_Invite_by_qr_desc) + " " + getString(R.string.Shared_list_QR_intro);
        t.setText(desc);

        mGroup = null;

        if (getIntent().getExtras() != null) {
            Bundle args = getIntent().getExtras();
            if (args.containsKey("group_id")) {
                // Read as a long local category id.
                long gid = args.getLong("group_id");
                mGroup = Category.getCategory(gid);
                // A category that exists but is not a shared list is rejected the same way as a
                // missing one.
                if (mGroup != null && !mGroup.isSharedList()) {
                    Log.v(TAG, "Category " + mGroup.getName() + " is not a shared list");
                    mGroup = null;
                }
            }
        }

        if (mGroup == null) {
            // Missing extras, an unknown id or a category that is not a shared list all end here.
            this.finish();
        }
        else {
            TextView url = (TextView)findViewById(R.id.shared_list_url);
            url.setText(mGroup.getShareUrl());
            setTitle(mGroup.getName());
            listenForQRCode();
        }

        enableTitleBackButton();

    }

    protected DatabaseReference getGroupRoot() {
        // Returns null when either the sync manager or the group is missing, and listenForQRCode
        // then only logs and does not retry.
        final FirebaseManager sm = (FirebaseManager)getPrayerMateApplication().getSyncManager();
        if (sm != null && mGroup != null) {
            return sm.getSharedListCloudContainer(FirebaseDatabase.getInstance(), mGroup);
        }
        else {
            return null;
        }
    }

    void stopListeneringForQRCode() {
        if (mQRRef != null && mListener != null) {
            // Clearing mListener tells onStart and listenForQRCode that nothing is registered.
            mQRRef.removeEventListener(mListener);
            mListener = null;
        }
    }

    void listenForQRCode() {
        listenForQRCode(0);
    }
    // If listening is cancelled, retry up to 10 times, one second apart
    void listenForQRCode(final int attempt) {
        // Removes any earlier registration first, so each attempt leaves at most one listener on
        // the node.
        stopListeneringForQRCode();
        final DatabaseReference root = getGroupRoot();
        if (root != null) {
            Log.v(TAG, "Fetching group properties " + root.toString() + " attempt " + attempt);
            mQRRef = root.child("qr_code_url");
            mListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String qrcode = (String) dataSnapshot.getValue();
                    // A null or empty value leaves the listener in place, so the image appears as
                    // soon as the node is filled.
                    if (qrcode != null && qrcode.length() > 0) {
                        View qrView = findViewById(R.id.qr_code_container);
                        qrView.setVisibility(View.VISIBLE);
                        View qrSubTitle = findViewById(R.id.invite_subtitle);
                        qrSubTitle.setVisibility(View.VISIBLE);
                        Log.v(TAG, "Loading QR code from " + qrcode);
                        ImageView profileImageView = findViewById(R.id.shared_list_qr_code);
                        GlideApp.with(SharedListShareActivity.this)
                                .load(qrcode)
                                .fitCenter()
                                .into(profileImageView);
                        // One value is enough; later changes to the node are not followed until
                        // the listener is registered again.
                        stopListeneringForQRCode();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.v(TAG, "Fetching properties cancelled: " + databaseError);
                    // Attempt 0 is the first call, so a failure at attempt 9 schedules attempt 10,
                    // and a failure at attempt 10 schedules nothing: eleven tries in all.
                    if (attempt < 10) {
                        mRetryHandler.postDelayed(
                                new Runnable() {
                                    public void run() {
                                        listenForQRCode(attempt + 1);
                                    }
                                }, 1000);
                    }
                }
            };
            mQRRef.addValueEventListener(mListener);
        }
        else {
            Log.v(TAG, "Group root is null");
        }
    }

    public void shareListURL(View view) {

        Intent itent = new Intent(android.content.Intent.ACTION_SEND);
        itent.setType("text/plain");

        // The list's name becomes the subject, and the body is formatted text built around the
        // same URL shown on screen.
        itent.putExtra(android.content.Intent.EXTRA_SUBJECT, mGroup.getName());
        itent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.Share_group_text, mGroup.getShareUrl()));

        // The chooser lets the user pick the app to send through each time.
        startActivity(Intent.createChooser(itent, getString(R.string.Shared_list_Share_via)));
    }
}
