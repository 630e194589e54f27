/*
 * Dialog showing one pending member of a shared list, with the group name, member name, initial
 * prayer request and an optional avatar, and buttons to approve or reject. onCreate copies the
 * arguments bundle into mMember and the group fields, which onCreateDialog then reads. Approving
 * does not call a use case here; it starts SubjectSelectorActivity on the host activity with
 * request code 51, so the host handles the result. Rejecting reports a null pending state to the
 * callback, then runs the reject use case with that same callback.
 */
package net.dravodex.prayermate.auth.presentation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener;
import net.dravodex.prayermate.auth.model.SharedListMember;
import net.dravodex.prayermate.auth.usecases.ApproveOrRejectMemberUseCase;
import net.dravodex.prayermate.auth.usecases.GetTokenUseCase;
import net.dravodex.prayermate.selectors.SubjectSelectorActivity;
import net.dravodex.prayermate.util.UriHelper;

public class PendingMemberFragment extends DialogFragment {


	static final String TAG = "PendingMember";


	public PendingMemberFragment() {
	}

	/**
	 * Built from the arguments in onCreate; onCreateDialog relies on onCreate having run first.
	 */
	SharedListMember mMember;

	/**
	 * Set through setCallback rather than the arguments bundle, so it is not stored with the
	 * arguments.
	 */
	SharedListStatusListener mCallback;
	GetTokenUseCase getToken = new GetTokenUseCase();
	/**
	 * Built around the same getToken instance declared above.
	 */
	ApproveOrRejectMemberUseCase approveOrRejectMember = new ApproveOrRejectMemberUseCase(getToken);

	String mGroupName;
	long mGroupCategoryId;

	public void setCallback(SharedListStatusListener cb)
	{
		this.mCallback = cb;
	}

	public static PendingMemberFragment newInstance(Bundle b, SharedListStatusListener cb) {
		PendingMemberFragment fragment = new PendingMemberFragment();
		fragment.setArguments(b);
		fragment.setCallback(cb);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.fragment_pending_member, null);

		TextView tv = view.findViewById(R.id.group_name);
		tv.setText(mGroupName);
		Typeface tf = PrayerMateApplication.titleTypeface;
		tv.setTypeface(tf);

		tv = view.findViewById(R.id.member_name);
		tv.setText(mMember.name);

		tv = view.findViewById(R.id.prayer_request);
		tv.setText(mMember.initialPrayerRequest);

		// Without an avatar_url argument the image area is hidden; with one, loadProfileImageUrl
		// reveals it once the bitmap has loaded.
		if (mMember.avatarURL != null)
		{
			loadProfileImageUrl(view, mMember.avatarURL);
		}
		else {
			View v = view.findViewById(R.id.subject_image_container);
			v.setVisibility(View.GONE);
		}

		return new AlertDialog.Builder(activity)
			// Pass a custom view to the
			// AlertDialog.Builder constructor
			.setView(view)
			.setTitle(activity.getString(R.string.Approve_shared_list_member_approve))
			.setPositiveButton(activity.getString(R.string.Shared_list_Approve), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// Carries the member's uid, name and request plus the category id to the
					// selector; starting it on the activity means the code-51 result goes to the
					// activity's onActivityResult, not to this fragment.
					Bundle b = new Bundle();
					b.putLong("cid", mGroupCategoryId);
					b.putString("member_firebase_uid", mMember.firebaseUid);
					b.putString("member_name", mMember.name);
					b.putString("initial_request", mMember.initialPrayerRequest);
					b.putBoolean("exclude_with_firebase_uid", true);
					b.putBoolean("hide_new_name_field", true);


					b.putString("intro", getString(R.string.PrayerMate_Share_Assign_member_Intro, mMember.name));

					Intent i = new Intent(activity, SubjectSelectorActivity.class);
					i.putExtras(b);
					activity.startActivityForResult(i, 51);

				}
			})
			.setNegativeButton(activity.getString(R.string.Shared_list_Reject), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					rejectPendingMember(activity, mMember, mCallback);
				}
			})
			.setCancelable(true)
			.create();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();

		mMember = new SharedListMember();

		// Missing keys default: name and request to "", group_id and firebase_uid to null, and cid
		// to 0; avatar_url is parsed only when the key exists.
		mMember.name = b.getString("name", "");
		mMember.groupId = b.getString("group_id", null);
		mMember.firebaseUid = b.getString("firebase_uid", null);
		mMember.initialPrayerRequest = b.getString("initial_request", "");

		if (b.containsKey("avatar_url")) {
			mMember.avatarURL = Uri.parse(b.getString("avatar_url"));
		}

		mGroupName = b.getString("group_name", "");
		mGroupCategoryId = b.getLong("cid");

	}

	@Override
	public void onDestroy() {
		// The use case is not disposed: the Reject button that starts it also dismisses this
		// dialog, which destroys the fragment before the request (after its token) is sent.

		super.onDestroy();
	}

	Handler handler = new Handler();

	/**
	 * The container is made visible only after the bitmap arrives, and the work is posted through
	 * handler so both view updates run on the main thread.
	 */
	void loadProfileImageUrl(View view, Uri uri) {
		Log.v(TAG, "Loading profile image URL " + uri);

		final ImageView profileImg = view.findViewById(R.id.subject_image);

		UriHelper.setImageFromUri(profileImg, uri, 256, new UriHelper.OnImageLoadedHandler() {

			@Override
			public void onBitmapLoaded(Bitmap b) {
				final Bitmap bmp = b;
				Runnable r = new Runnable() {
					@Override
					public void run() {

						profileImg.setImageBitmap(bmp);

						// Show it
						View v = view.findViewById(R.id.subject_image_container);
						v.setVisibility(View.VISIBLE);

					}
				};
				handler.post(r);
			}
		});
	}



	/**
	 * Casts the application context to the app class.
	 */
	protected PrayerMateApplication getPrayerMateApplication(Context context) {
		return (PrayerMateApplication) context.getApplicationContext();
	}

	private void rejectPendingMember(Context ctx, SharedListMember member, SharedListStatusListener callback) {
		PrayerMateApplication.instance.analyticsEvent("Shared_list_Reject_Member");
		// The callback gets null pending status before the request starts; it is also the callback
		// handed to executeDelegated, with false selecting reject and no fourth value.
		callback.sharedListPending(null);
		approveOrRejectMember.executeDelegated(false, member.groupId, member.firebaseUid, null, callback);
	}
}
