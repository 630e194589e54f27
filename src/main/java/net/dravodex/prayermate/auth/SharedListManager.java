package net.dravodex.prayermate.auth;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Subject;

import org.json.JSONObject;

/**
 * Helpers for shared lists (groups). A shared list is a Category with a shared list id; it stays
 * pending approval until the server has granted this user access to the group, which shows up as
 * a group token under the user's "group_jwts" in the cloud database.
 */
public class SharedListManager
{
	static final String TAG = "SharedList";

	/**
	 * Groups this device created during this run that are still waiting for access. The list page
	 * shows them with a progress spinner rather than as an ordinary pending join.
	 */
	public static final Set<String> mCreatedGroupPendingIdentifiers = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Drawable used as the photo of a newly created shared list.
	 */
	static final String DEFAULT_LIST_IMAGE = "friends";

	public SharedListManager()
	{
	}

	/**
	 * One notification channel per shared list, in a common group, so each list's notifications
	 * can be switched off on their own. Only needed from Android 8.
	 */
	public void createNotificationChannels()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		Context context = PrayerMateApplication.instance;
		NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
		if (notificationManager == null)
			return;

		notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(
				Constants.PRAYERMATE_SHARE_CHANNEL_GROUP_ID,
				context.getString(R.string.shared_list_channel_group_name)));

		for (Category list : Category.getSharedLists()) {
			String channelId = String.format(Constants.PRAYERMATE_SHARE_CHANNEL_ID, list.getSharedListId());
			String name = list.getName() != null ? list.getName() : "";
			Log.v(TAG, "Creating notification channel " + channelId);
			NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(context.getString(R.string.shared_list_channel_description));
			channel.setGroup(Constants.PRAYERMATE_SHARE_CHANNEL_GROUP_ID);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Makes the category a shared list after a successful create or join. It stays pending until
	 * the group token arrives (see refreshTokenForGroupIfPending). The caller saves the category.
	 * The group id also becomes the list's sync id: the shared subjects name their list by sync id,
	 * so every member's copy of the list must carry the same one.
	 */
	public static void configureSharedList(Category category, String groupId, JSONObject obj)
	{
		category.setSharedListId(groupId);
		if (groupId != null)
			category.setSyncID(groupId);
		category.setPendingApproval(true);
		if (obj != null) {
			String shareUrl = obj.optString("share_url", "");
			if (shareUrl.length() > 0)
				category.setShareUrl(shareUrl);
			String organisationName = obj.optString("organisation_name", "");
			if (organisationName.length() > 0)
				category.setOrganisationName(organisationName);
			String organisationLogoUrl = obj.optString("organisation_logo_url", "");
			if (organisationLogoUrl.length() > 0)
				category.setOrganisationLogoUrl(organisationLogoUrl);
		}
		category.setLastModified(new Date());
	}

	/**
	 * Gives a newly created shared list a default photo, unless it already has one.
	 */
	public static void createDefaultListImage(Category category)
	{
		if (!category.hasAttachedPhoto())
			category.addIconAttachment(DEFAULT_LIST_IMAGE);
	}

	public static boolean hasRecentlyCreatedGroup(String groupId)
	{
		return groupId != null && mCreatedGroupPendingIdentifiers.contains(groupId);
	}

	/**
	 * The local category for a group id, or null. With pendingOnly, only a category still pending
	 * approval matches.
	 */
	public static Category findExistingGroupById(Context context, String groupId, boolean pendingOnly)
	{
		if (groupId == null || groupId.length() == 0)
			return null;

		QueryBuilder<Category> qb = Category.getQueryBuilder();
		if (pendingOnly) {
			qb.where(CategoryDao.Properties.SharedListId.eq(groupId), CategoryDao.Properties.PendingApproval.eq(true));
		} else {
			qb.where(CategoryDao.Properties.SharedListId.eq(groupId));
		}
		List<Category> groups = qb.limit(1).list();
		return groups.isEmpty() ? null : groups.get(0);
	}

	/**
	 * Called whenever a group token for this user is added or changed. If the group is still
	 * pending here, the Firebase ID token is refreshed so that it carries the new access, and the
	 * list is then unlocked and starts syncing.
	 */
	public static void refreshTokenForGroupIfPending(final FirebaseManager syncManager, final String groupId)
	{
		final Category group = findExistingGroupById(syncManager.getContext(), groupId, true);
		if (group == null)
			return;

		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null)
			return;

		Log.v(TAG, "Refreshing ID token for pending group " + groupId);
		user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>()
		{
			@Override
			public void onSuccess(GetTokenResult result)
			{
				syncManager.setNewFirebaseAuthToken(result.getToken());

				group.setPendingApproval(false);
				group.update();
				mCreatedGroupPendingIdentifiers.remove(groupId);
				Log.v(TAG, "Access granted to group " + groupId);

				syncManager.subscribeToSharedList(group);
				new SharedListManager().createNotificationChannels();

				Context context = syncManager.getContext();
				Intent intent = new Intent(Constants.REFRESH_LISTS);
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Opens the member page of the group so that its pending members can be approved. Does
	 * nothing for an unknown group.
	 */
	public static void handleApproveNewMember(Context context, String groupId)
	{
		Category group = findExistingGroupById(context, groupId, false);
		if (group == null) {
			Log.v(TAG, "Approve new member: group not found " + groupId);
			return;
		}

		Intent intent = new Intent(context, GroupMembersActivity.class);
		Bundle extras = new Bundle();
		extras.putLong("cid", group.getId());
		intent.putExtras(extras);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * True when a live card of the subject was changed by another member after this user last
	 * prayed it (or has never prayed it).
	 */
	public static boolean hasUnprayedCardsInSubject(Subject subject, String userId)
	{
		List<Card> cards = subject.getCards();
		if (cards == null)
			return false;

		for (Card card : cards) {
			if (Boolean.TRUE.equals(card.getArchived()))
				continue;
			String updatedBy = card.getUpdatedBy();
			if (updatedBy == null || updatedBy.length() == 0 || updatedBy.equals(userId))
				continue;
			Date lastModified = card.getLastModified();
			if (lastModified != null && (card.getLastPrayed() == null || lastModified.after(card.getLastPrayed())))
				return true;
		}
		return false;
	}

	/**
	 * The number of the group's subjects with unprayed cards for the signed-in user.
	 */
	public static int countUnprayedSubjectsInGroup(Category category)
	{
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		String userId = (user != null ? user.getUid() : "");

		int count = 0;
		List<Subject> subjects = category.getSubjects();
		if (subjects != null) {
			for (Subject subject : subjects) {
				if (hasUnprayedCardsInSubject(subject, userId))
					count++;
			}
		}
		return count;
	}
}
