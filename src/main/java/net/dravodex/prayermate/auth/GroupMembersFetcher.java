package net.dravodex.prayermate.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.auth.callbacks.SharedListMembersListener;
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener;
import net.dravodex.prayermate.auth.model.SharedListMember;
import net.dravodex.prayermate.auth.presentation.PendingMemberFragment;
import net.dravodex.prayermate.auth.usecases.ApproveOrRejectMemberUseCase;
import net.dravodex.prayermate.auth.usecases.GetSharedListMembersUseCase;
import net.dravodex.prayermate.auth.usecases.GetTokenUseCase;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

/**
 * Loads the approved and pending members of one shared list from the shared lists API, and looks
 * up member names in the members' cloud profiles ("users/[uid]/user_props"). The profile
 * listeners stay attached until stopListening.
 */
public class GroupMembersFetcher
{
	static final String TAG = "SharedList";

	/**
	 * Told when the member lists, or a member's name, have been loaded.
	 */
	public interface QuickMembersFetchCallback
	{
		void membersFetchSucceeded();
	}

	/**
	 * Also told when the member lists could not be loaded.
	 */
	public interface MembersFetchCallback extends QuickMembersFetchCallback
	{
		void membersFetchFailed();
	}

	private final Category mGroup;
	private List<SharedListMember> mMembers;
	private List<SharedListMember> mPendingMembers;
	private GetSharedListMembersUseCase mGetMembers;
	/**
	 * Names read from profiles, by Firebase uid.
	 */
	private final Map<String, String> mProfileNames = new HashMap<>();
	private final Map<DatabaseReference, ValueEventListener> mProfileListeners = new HashMap<>();

	public GroupMembersFetcher(Category group)
	{
		mGroup = group;
	}

	public Category getGroup()
	{
		return mGroup;
	}

	public List<SharedListMember> getMembers()
	{
		return mMembers;
	}

	public List<SharedListMember> getPendingMembers()
	{
		return mPendingMembers;
	}

	public boolean hasPendingMembers()
	{
		return mPendingMembers != null && !mPendingMembers.isEmpty();
	}

	/**
	 * True when the signed-in user is an admin among the loaded members.
	 */
	public boolean hasAdminRights()
	{
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null || mMembers == null)
			return false;
		for (SharedListMember member : mMembers) {
			if (member.isAdmin && user.getUid().equals(member.firebaseUid))
				return true;
		}
		return false;
	}

	/**
	 * Reloads both member lists. A MembersFetchCallback also hears about failures; a
	 * QuickMembersFetchCallback only about success.
	 */
	public void fetchMembers(final QuickMembersFetchCallback callback)
	{
		// A disposed use case drops every later request, so each fetch gets a fresh one.
		if (mGetMembers != null)
			mGetMembers.dispose();
		mGetMembers = new GetSharedListMembersUseCase(new GetTokenUseCase());
		mGetMembers.executeDelegated(mGroup, new SharedListMembersListener()
		{
			@Override
			public void fetchedSharedListMembers(List<SharedListMember> members, List<SharedListMember> pending)
			{
				mMembers = members;
				mPendingMembers = pending;
				if (callback != null)
					callback.membersFetchSucceeded();
			}

			@Override
			public void fetchSharedListMembersFailed()
			{
				if (callback instanceof MembersFetchCallback)
					((MembersFetchCallback) callback).membersFetchFailed();
			}
		});
	}

	/**
	 * The best name known now: the member's own, the name from their profile, or the name of the
	 * subject they are assigned to in this list. While none is known, a placeholder is returned
	 * and the profile is looked up; the callback is told once the name has arrived.
	 */
	public String nameForMember(Context context, SharedListMember member, final QuickMembersFetchCallback callback)
	{
		if (member.name != null && member.name.length() > 0)
			return member.name;
		if (member.firebaseUid == null)
			return context.getString(R.string.Shared_list_member_name_unknown);

		String profileName = mProfileNames.get(member.firebaseUid);
		if (profileName != null)
			return profileName;

		String subjectName = nameOfAssignedSubject(member.firebaseUid);
		listenForProfile(member, callback);
		if (subjectName != null)
			return subjectName;
		return context.getString(R.string.Shared_list_member_name_unknown);
	}

	protected String nameOfAssignedSubject(String firebaseUid)
	{
		List<Subject> subjects = mGroup.getSubjects();
		if (subjects != null) {
			for (Subject subject : subjects) {
				if (firebaseUid.equals(subject.getFirebase_uid()) && subject.getName() != null && subject.getName().length() > 0)
					return subject.getName();
			}
		}
		return null;
	}

	protected void listenForProfile(final SharedListMember member, final QuickMembersFetchCallback callback)
	{
		final String uid = member.firebaseUid;
		DatabaseReference profile = FirebaseDatabase.getInstance().getReference()
				.child("users").child(uid).child("user_props");
		if (mProfileListeners.containsKey(profile))
			return;

		ValueEventListener listener = new ValueEventListener()
		{
			@Override
			public void onDataChange(@NonNull DataSnapshot snapshot)
			{
				String name = (String) snapshot.child("name").getValue();
				if (name == null || name.length() == 0)
					return;
				mProfileNames.put(uid, name);
				member.name = name;
				String avatarUrl = (String) snapshot.child("avatar_url").getValue();
				if (member.avatarURL == null && avatarUrl != null && avatarUrl.length() > 0)
					member.avatarURL = Uri.parse(avatarUrl);
				if (callback != null)
					callback.membersFetchSucceeded();
			}

			@Override
			public void onCancelled(@NonNull DatabaseError error)
			{
				Log.v(TAG, "Could not read profile of member " + uid + ": " + error);
			}
		};
		mProfileListeners.put(profile, listener);
		profile.addValueEventListener(listener);
	}

	/**
	 * Drops the running member request and detaches the profile listeners. A later fetchMembers
	 * starts over.
	 */
	public void stopListening()
	{
		if (mGetMembers != null) {
			mGetMembers.dispose();
			mGetMembers = null;
		}
		for (Map.Entry<DatabaseReference, ValueEventListener> entry : mProfileListeners.entrySet()) {
			entry.getKey().removeEventListener(entry.getValue());
		}
		mProfileListeners.clear();
	}

	/**
	 * Shows the dialog that approves or rejects a pending member. Approving goes on to pick the
	 * subject for the member, which ends in approveAndAssignNewGroupMember.
	 */
	public void approveOrRejectMember(FragmentActivity activity, String groupName, SharedListMember member, SharedListStatusListener listener)
	{
		Bundle b = new Bundle();
		b.putString("name", member.name != null ? member.name : nameForMember(activity, member, null));
		b.putString("group_id", member.groupId);
		b.putString("firebase_uid", member.firebaseUid);
		b.putString("initial_request", member.initialPrayerRequest != null ? member.initialPrayerRequest : "");
		if (member.avatarURL != null)
			b.putString("avatar_url", member.avatarURL.toString());
		b.putString("group_name", groupName);
		b.putLong("cid", mGroup.getId());

		PendingMemberFragment.newInstance(b, listener).show(activity.getSupportFragmentManager(), "pending_member");
	}

	/**
	 * Finishes approving a member once a subject has been picked for them (the result of the
	 * subject selector). The picked subject, or a new one named after the member holding their
	 * initial request, is linked to the member, and the approval is sent with its sync id.
	 */
	public static void approveAndAssignNewGroupMember(Activity activity, Intent data, SharedListStatusListener listener)
	{
		Bundle extras = data.getExtras();
		String groupId = extras != null ? extras.getString("group_identifier") : null;
		String memberUid = extras != null ? extras.getString("member_firebase_uid") : null;
		Category group = SharedListManager.findExistingGroupById(activity, groupId, false);
		if (group == null || memberUid == null) {
			Log.v(TAG, "Cannot approve member " + memberUid + " of group " + groupId);
			if (listener != null)
				listener.sharedListFailed(null, "Unable to approve member for Shared List");
			return;
		}

		Subject subject = null;
		if (extras.containsKey("sid"))
			subject = Subject.getSubject(activity, extras.getLong("sid"));
		if (subject == null) {
			subject = Subject.createSubject(activity, false);
			String memberName = extras.getString("member_name");
			subject.setName(memberName != null ? memberName : "");
			subject.setCategory(group);
			subject.setOrdering(Subject.getNewSubjectOrdering(activity, group.getId()));

			String initialRequest = extras.getString("initial_request");
			if (initialRequest != null && initialRequest.length() > 0) {
				Card card = Card.createCard(activity);
				card.setText(initialRequest);
				card.setSubject(subject);
				card.update();
			}
		}
		subject.setFirebase_uid(memberUid);
		subject.update();

		Log.v(TAG, "Approving member " + memberUid + " as subject " + subject.getName());
		if (listener != null)
			listener.sharedListPending(group);
		new ApproveOrRejectMemberUseCase(new GetTokenUseCase()).executeDelegated(true, groupId, memberUid, subject.getSyncID(), listener);
	}
}
