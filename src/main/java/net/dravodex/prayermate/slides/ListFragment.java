/*
 * Shows one prayer list (a Category) as a card with a title, an image, a call-to-action banner,
 * and one body: a group notice, a faded background for an empty list, or a nested
 * ListItemsFragment of subjects. onCreateView reads the category id from the arguments and calls
 * setupViews, which picks the body from sign-in and approval state and sets mNeedsLogin, which
 * refreshCTA checks before touching the banner. Context menus on the settings and share buttons
 * route through onContextItemSelected to helpers that start other activities or run leave, close
 * or delete flows. Several of these flows end by broadcasting a refreshLists intent. The nested
 * fragment watches the shared list's pending members in the realtime database and broadcasts
 * refreshListCTA so this fragment updates its banner.
 */
package net.dravodex.prayermate.slides;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.ReorderActivity;
import net.dravodex.prayermate.activities.base.PMFragmentActivity;
import net.dravodex.prayermate.add.AddActivity;
import net.dravodex.prayermate.auth.GroupMembersFetcher;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener;
import net.dravodex.prayermate.auth.callbacks.SimpleSharedListStatusListener;
import net.dravodex.prayermate.auth.model.SharedListMember;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity;
import net.dravodex.prayermate.auth.presentation.SharedListShareActivity;
import net.dravodex.prayermate.auth.presentation.SignInActivity;
import net.dravodex.prayermate.auth.usecases.CloseSharedListUseCase;
import net.dravodex.prayermate.auth.usecases.LeaveSharedListUseCase;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.settings.CategorySettingsActivity;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.settings.SubjectActionController;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.util.NestedListView;

@AndroidEntryPoint
public class ListFragment extends Hilt_ListFragment {

	/**
	 * Title view; its text is set from the category name here and again after a rename.
	 */
	TextView mListName;
	/**
	 * Set from the "category_id" argument in onCreateView; every later lookup reloads the Category
	 * by this id rather than keeping a Category object.
	 */
	Long mCategoryId;
	/**
	 * Created at most once by setupViews and then reused, so later setupViews calls only show its
	 * container again.
	 */
	ListItemsFragment mListItemsFragment;

	protected static final String TAG = "List";

	/**
	 * Request code shared by the settings menu item and the list image tap; onActivityResult
	 * refreshes on return whatever the result code.
	 */
	public final static int CATEGORY_SETTINGS = 1;
	final static int SELECT_CATEGORY_FOR_MOVE_ALL_SUBJECTS_RQ = 2;

	/**
	 * Item ids for the settings and share menus. Each item's group id is the category id, which
	 * onContextItemSelected checks before acting on these ids.
	 */
	final static int kEditListSettings = 0;
	final static int kDeleteList = 1;
	final static int kPrayForListNow = 2;
	final static int kEmailList = 3;
	final static int kReorderList = 4;
	final static int kMoveAllSubjects = 5;
	final static int kShareGroup = 6;
	final static int kManageGroupMembers = 7;
	final static int kLeaveList = 8;
	final static int kCloseSharedList = 9;

	/**
	 * Item ids for the list image menu, a separate set built under the list_image view id.
	 */
	final static int kDeletePhoto = 10;
	final static int kAddPhoto = 11;
	final static int kSelectIcon = 12;

	/**
	 * True only in the signed-out shared-list state of setupViews; while it is true, refreshCTA
	 * leaves the banner alone.
	 */
	private boolean mNeedsLogin = false;

	@Inject LeaveSharedListUseCase leaveSharedList;
	@Inject CloseSharedListUseCase closeSharedList;

	/**
	 * Recomputed on each setupViews call; it disables the edit, reorder and move-all items in the
	 * settings menu.
	 */
	protected boolean onboarding;

	/**
	 * Set by addListPhotoToImageView from the category's first photo; a non-empty value adds the
	 * delete-photo item to the image menu.
	 */
	String photoPath = null;

	/**
	 * Handles the invalidateSession broadcast by rebuilding the views for the current category
	 * state, first reloading the child list when it exists.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( mListItemsFragment != null ){
				mListItemsFragment.refreshAdapter();
				setupViews(getView());
			}else{
				setupViews(getView());
			}
		}
	};

	/**
	 * Sent by ListItemsFragment.fetchPendingMembers after pending members load; passing null makes
	 * refreshCTA fall back to getView().
	 */
	private BroadcastReceiver mRefreshCTAReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshCTA(null);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Receivers are registered here and removed in onPause, so broadcasts only reach the
		// fragment while it is resumed; RECEIVER_NOT_EXPORTED keeps other apps from delivering to
		// them.
		ContextCompat.registerReceiver(
			getContext(),
			mMessageReceiver,
			new IntentFilter("net.dravodex.prayermate.invalidateSession"),
			ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(
			getContext(),
			mRefreshCTAReceiver,
			new IntentFilter("net.dravodex.prayermate.refreshListCTA"),
			ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that case is swallowed so onPause cannot crash.
		try {
			getActivity().unregisterReceiver(mMessageReceiver);
		} catch (IllegalArgumentException e) {
		}
		try {
			getActivity().unregisterReceiver(mRefreshCTAReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onDestroy() {
		// Both injected use cases are disposed before super.onDestroy, which ends any leave or
		// close call started from this fragment.
		closeSharedList.dispose();
		leaveSharedList.dispose();
		super.onDestroy();
	}

	/**
	 * Reacts to an invalidation only by broadcasting refreshLists through refreshActivity, leaving
	 * the rebuild to whoever listens for that broadcast.
	 */
	protected void handleInvalidateIntent(Intent intent) {
		refreshActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_fragment, container,
				false);

		// Null when hosted by any other activity; the larger title size is applied only under
		// ListsOverviewActivity.
		ListsOverviewActivity activity = getActivity() instanceof ListsOverviewActivity ? (ListsOverviewActivity) getActivity() : null;
		mListName = (TextView) rootView.findViewById(R.id.list_title_text);
		// Requires non-null arguments; a missing "category_id" reads as 0, and then the title
		// keeps its layout text if no category has that id.
		mCategoryId = getArguments().getLong("category_id");
		Category cat = Category.getCategory(mCategoryId);
		if (cat != null) {
			mListName.setText(cat.getName());
		}
		mListName.setTypeface(PrayerMateApplication.fancyTypefaceBold);
		if( activity != null ){
			mListName.setTextSize(ListsOverviewActivity.getTitleFontSize(getContext()));
		}
		// setupViews runs first so mNeedsLogin and mListItemsFragment are already set when
		// refreshCTA reads them.
		setupViews(rootView);
		refreshCTA(rootView);
		return rootView;
	}

	/**
	 * Rebuilds the card for the current category; it runs from onCreateView and again from the
	 * invalidateSession receiver with getView(). It dereferences the category at once, so the
	 * category must exist.
	 */
	protected void setupViews(View rootView){
		Category cat = Category.getCategory(mCategoryId);
		onboarding = OnboardingUtils.isListOnboarding(this.getContext(), cat.getId());
		Log.d("groups", "Entering setupViews for " + cat.getName() + ", cat.getPending is " + cat.getPendingApproval() + ". Cat size is " + cat.getSubjects().size() );
		registerForContextMenu(rootView.findViewById(R.id.list_settings_button));
		View shareButton = rootView.findViewById(R.id.list_share_button);
		View groupNotice = rootView.findViewById(R.id.list_group_notice);
		RoundedImageView listImage = (RoundedImageView) rootView.findViewById(R.id.list_image);
		net.dravodex.prayermate.util.ImageConfig.configureImageView(getContext(), listImage, cat, null);

		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// Every optional section is hidden first so each call starts from the same state and each
		// branch only reveals what it needs.
		rootView.findViewById(R.id.list_cta).setVisibility(View.GONE);
		rootView.findViewById(R.id.list_subjects_fragment).setVisibility(View.GONE);
		rootView.findViewById(R.id.add_subject_to_list).setVisibility(View.GONE);
		rootView.findViewById(R.id.onboarding_notice).setVisibility(View.GONE);
		rootView.findViewById(R.id.onboarding_overlay).setVisibility(View.GONE);
		rootView.findViewById(R.id.list_background_image).setVisibility(View.GONE);
		// Signed-out or anonymous user on a shared list: show the notice with a sign-in button,
		// stretch the frame, and return early, which also skips the title and image click
		// listeners and the CTA refresh.
		if (cat.isSharedList()
				&& (user == null || user.isAnonymous())) {
			mNeedsLogin = true;
			Log.d("pm", "We're signed out.");
			String text = getString(R.string.Sign_in_to_view_groups);
			rootView.findViewById(R.id.list_group_notice_progress).setVisibility(
					View.GONE);
			rootView.findViewById(R.id.list_group_notice_button).setVisibility(
					View.VISIBLE);
			TextView textView = (TextView) rootView.findViewById(R.id.list_group_notice_text);
			textView.setText(text);
			groupNotice.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.list_group_notice_button)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							signInForGroup();
						}
					});
			rootView.findViewById(R.id.list_group_notice_button).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.list_frame).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			return;
		} else if (cat.isSharedList() && cat.getPendingApproval()) {
			mNeedsLogin = false;
			String text = null;
			if (SharedListManager.hasRecentlyCreatedGroup(cat.getSharedListId())) {
				text = getString(R.string.Created_shared_list_pending_auth);
				rootView.findViewById(R.id.list_group_notice_progress).setVisibility(
						View.VISIBLE);
			} else {
				text = getString(R.string.Join_shared_list_pending_title);
				rootView.findViewById(R.id.list_group_notice_progress).setVisibility(
						View.GONE);
			}
			rootView.findViewById(R.id.list_group_notice_button).setVisibility(
					View.GONE);
			TextView textView = (TextView) rootView.findViewById(R.id.list_group_notice_text);
			textView.setText(text);
			groupNotice.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.list_frame).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			return;
		} else {
			mNeedsLogin = false;
			groupNotice.setVisibility(View.GONE);
			// Only an empty list that is not shared gets the half-saturated background image; a
			// shared list always gets the subject fragment, so pending-member rows can show even
			// with no subjects.
			if (cat.getSubjects().size() == 0 && !cat.isSharedList()) {
				RoundedImageView backgroundImage = (RoundedImageView) rootView.findViewById(R.id.list_background_image);
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(0.5f);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
				backgroundImage.setColorFilter(filter);
				net.dravodex.prayermate.util.ImageConfig.configureImageView(getContext(), backgroundImage, cat, null);
				rootView.findViewById(R.id.list_background_image).setVisibility(View.VISIBLE);
			} else {
				// The child is added through getChildFragmentManager, so it lives inside this
				// fragment's lifecycle. commit is asynchronous, so the sign-in listener set right
				// after it is in place before the child builds its view.
				if (mListItemsFragment == null) {
					Log.d("pm", "Creating listItemsFragment for " + cat.getName());
					rootView.findViewById(R.id.list_background_image).setVisibility(View.GONE);
					rootView.findViewById(R.id.list_subjects_fragment).setVisibility(View.VISIBLE);
					mListItemsFragment = new ListItemsFragment();
					Bundle args = new Bundle();
					args.putLong("category_id", mCategoryId);
					mListItemsFragment.setArguments(args);
					FragmentTransaction transaction = getChildFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.list_subjects_fragment, mListItemsFragment);
					transaction.commit();
					mListItemsFragment
							.setOnSignInForGroupsListener(new Item2.OnItemClickedListener() {
								@Override
								public void OnClick(int position, View view) {
									signInForGroup();
								}
							});
				} else {
					rootView.findViewById(R.id.list_subjects_fragment).setVisibility(View.VISIBLE);
				}
			}
			// Onboarding shows the notice and overlay, hides the add and share buttons, and fixes
			// the frame height instead of matching the parent.
			if (onboarding) {
				rootView.findViewById(R.id.start_adding_button).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// A ListsOverviewActivity host handles adding from the clicked
								// view; any other host falls back to this fragment's addNewItem.
								if (getActivity() instanceof ListsOverviewActivity) {
									((ListsOverviewActivity) getActivity()).addNewItem(view);
								} else
									addNewItem();
							}
						});
				rootView.findViewById(R.id.onboarding_notice).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.onboarding_overlay).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.add_subject_to_list).setVisibility(View.GONE);
				// 360 dp becomes pixels by density with rounding; at density 2.0 that is 360 * 2 +
				// 0.5 = 720.5, truncated to 720 px.
				int dps = 360;
				if (Build.VERSION.SDK_INT >= 10) {
					final float scale = getResources().getDisplayMetrics().density;
					dps = (int) (dps * scale + 0.5f);
				}
				rootView.findViewById(R.id.list_frame).getLayoutParams().height = dps;
				// The category id travels as a view tag so the host's addNewItem(view) can tell
				// which list the button belongs to.
				rootView.findViewById(R.id.start_adding_button).setTag(R.id.selected_category_id,
						mCategoryId);
				shareButton.setVisibility(View.GONE);
				((TextView) rootView.findViewById(R.id.onboarding_notice_text)).setText(OnboardingUtils.getOnboardingMessageForList(getContext(), cat));
			} else {
				rootView.findViewById(R.id.add_subject_to_list).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (getActivity() instanceof ListsOverviewActivity) {
									((ListsOverviewActivity) getActivity()).addNewItem(view);
								} else
									addNewItem();
							}
						});
				rootView.findViewById(R.id.onboarding_notice).setVisibility(View.GONE);
				rootView.findViewById(R.id.onboarding_overlay).setVisibility(View.GONE);
				rootView.findViewById(R.id.add_subject_to_list).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.list_frame).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				shareButton.setVisibility(View.VISIBLE);
				// The share menu is only registered in the non-onboarding branch, where the share
				// button is visible.
				registerForContextMenu(shareButton);
				View addSubjectView = rootView.findViewById(R.id.add_subject_to_list);
				if (addSubjectView != null) addSubjectView.setTag(R.id.selected_category_id,
						mCategoryId);
			}
		}
		// Tapping the title opens the rename dialog; this listener and the one below are reached
		// only in the normal state.
		if( mListName != null ) {
			mListName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					listNameOnClick();
				}
			});
		}
		// Reloads the category at tap time and does nothing if it has been deleted; otherwise
		// opens settings with the changePhoto flag under CATEGORY_SETTINGS.
		listImage.setOnClickListener(v -> {
			Category category = Category.getCategory(mCategoryId);
			if (category == null) {
				return;
			}
			Intent intent = new Intent();
			Bundle categoryExtras = new Bundle();
			categoryExtras.putLong("cid", category.getId());
			categoryExtras.putLong("changePhoto", 1);
			intent.setClass(getActivity(), CategorySettingsActivity.class);
			intent.putExtras(categoryExtras);
			startActivityForResult(intent, ListFragment.CATEGORY_SETTINGS);
		});
		refreshCTA(rootView);
	}

	/**
	 * Does nothing while mNeedsLogin is set. Otherwise the pending-members message takes priority
	 * over the category's own CTA text, and a null text hides the card; it needs either the passed
	 * view or an existing fragment view.
	 */
	protected void refreshCTA(View rootView) {
		if (!mNeedsLogin) {
			if (rootView == null) rootView = getView();		// Get the top-level view, but only if we have to
			TextView ctaView = rootView.findViewById(R.id.list_cta_label);
			CardView cta = rootView.findViewById(R.id.list_cta);
			String ctaText = null;
			if (mListItemsFragment != null && mListItemsFragment.hasPendingGroupMembers()) {
				ctaText = getString(R.string.PrayerMate_Share_Pending_members);
			} else {
				Category category = Category.getCategory(mCategoryId);
				if (category != null) {
					ctaText = category.getListCTA(getActivity());
				}
			}
			if (ctaText != null) {
				cta.setVisibility(View.VISIBLE);
				ctaView.setText(ctaText);
			} else {
				cta.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The same handler builds three menus, chosen by the view id. Items are added with menu.size()
	 * as their order so they appear in insertion order.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		switch (v.getId()) {
			case R.id.list_image:
				menu.clear();
				menu.setHeaderTitle(getString(R.string.Cat_setting_Category_photo));
				if (photoPath != null && photoPath.length() > 0) {
					menu.add(0, kDeletePhoto, menu.size(), getString(R.string.subjects_delete_image));
				}
				menu.add(0, kAddPhoto, menu.size(), getString(R.string.choose_photo));
				menu.add(0, kSelectIcon, menu.size(), getString(R.string.Add_list_photo_Choice_icon));
				break;
			// Shared lists get View members, Leave and Close; other lists get Delete and Move all
			// subjects. Edit, Reorder and Move stay visible but disabled during onboarding.
			case R.id.list_settings_button:
				menu.clear();
				Category cat = Category.getCategory(mCategoryId);
				if (cat != null) {
					menu.setHeaderTitle(cat.getName());
					if (cat.isSharedList()) {
						// The category id, truncated to int, becomes the group id so this fragment
						// can later recognise its own items among the context selections offered
						// to every fragment.
						menu.add(mCategoryId.intValue(), kManageGroupMembers, menu.size(),
								getString(R.string.PrayerMate_Share_View_members));
					}
					MenuItem editListSettings = menu.add(mCategoryId.intValue(), kEditListSettings, menu.size(),
							getString(R.string.Cat_settings_List_settings));
					editListSettings.setEnabled(!onboarding);
					if(cat.isSharedList()) {
						menu.add(mCategoryId.intValue(), kLeaveList, menu.size(),
								getString(R.string.Cat_settings_Leave_list));
						menu.add(mCategoryId.intValue(), kCloseSharedList, menu.size(),
								getString(R.string.Cat_settings_Close_list));
					}else{
						menu.add(mCategoryId.intValue(), kDeleteList, menu.size(),
								getString(R.string.Cat_settings_Delete_list));
					}
					MenuItem reorderItem = menu.add(mCategoryId.intValue(), kReorderList, menu.size(),
							getString(R.string.Cat_setting_Change_subject_order));
					reorderItem.setEnabled(!onboarding);
					if(!cat.isSharedList()) {
						MenuItem moveAllSubjects = menu.add(mCategoryId.intValue(), kMoveAllSubjects,
								menu.size(), getString(R.string.Cat_settings_Move_all_subjects));
						moveAllSubjects.setEnabled(!onboarding);
					}
				}
				break;
			// Invite is offered only for shared lists; Pray now and Share details are always
			// added.
			case R.id.list_share_button:
				menu.clear();
				Category thisCat = Category.getCategory(mCategoryId);
				if (thisCat != null) {
					menu.setHeaderTitle(thisCat.getName());
					if (thisCat.isSharedList()) {
						menu.add(mCategoryId.intValue(), kShareGroup, menu.size(),
							getString(R.string.Shared_list_Invite_others));
					}
					menu.add(mCategoryId.intValue(), kPrayForListNow, menu.size(),
						getString(R.string.Pray_now));
					menu.add(mCategoryId.intValue(), kEmailList, menu.size(), getString(R.string.Share_details));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A selection made from a list row carries AdapterContextMenuInfo; unless its id is one of
		// this fragment's two buttons, returning false passes the item on to other handlers such
		// as the child list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if( info != null ) {
			switch ((int) info.id) {
				case R.id.list_settings_button:
				case R.id.list_share_button:
					// Fall thru and handle the menu
					break;
				default:
					// This is not our context menu
					return false;
			}
		}
		// Items whose group id is not this category come from another fragment's menu, so they are
		// left unhandled.
		if (mCategoryId == null || item.getGroupId() != mCategoryId) {
			return false;
		}
		Category category = Category.getCategory(mCategoryId);
		if( category == null ) {
			return false;
		}

		switch (item.getItemId()) {
			case kEditListSettings: {
				Intent intent = new Intent();
				Bundle categoryExtras = new Bundle();
				categoryExtras.putLong("cid", category.getId());
				intent.setClass(getActivity(), CategorySettingsActivity.class);
				intent.putExtras(categoryExtras);
				startActivityForResult(intent, ListFragment.CATEGORY_SETTINGS);
			}
			return true;
			case kDeleteList:
				deleteCategory(category);
				return true;
			// Pray now and Share details do nothing on an empty list but still return true, so the
			// selection counts as handled.
			case kPrayForListNow:
				if (category.getSubjects().size() > 0)
					prayForCategoryNow(category);
				return true;
			case kEmailList:
				if (category.getSubjects().size() > 0)
					emailCategorySubjects(category);
				return true;
			case kReorderList:
				reorderList(category);
				return true;
			case kMoveAllSubjects:
				selectCategoryForMoveAllSubjects(category);
				return true;
			case kShareGroup:
				if(category.isSharedList()){
					shareList(category);
				}
				return true;
			case kManageGroupMembers:
				manageGroupMembers(category);
				return true;
			case kLeaveList:
				leaveSharedList(category);
				return true;
			case kCloseSharedList:
				closeSharedList(category);
				return true;
			default:
		}
		return false;
	}

	/**
	 * Needs an attached activity; its application must be a PrayerMateApplication.
	 */
	private PrayerMateApplication getPrayerMateApplication() {
		return ((PrayerMateApplication) getActivity().getApplication());
	}

	private void shareList(Category cat) {
		getPrayerMateApplication().analyticsEvent("Shared_list_Share");
		Intent intent = new Intent();
		Bundle categoryExtras = new Bundle();
		// The share screen receives the category id under the "group_id" key, not "cid".
		categoryExtras.putLong("group_id", cat.getId());
		intent.putExtras(categoryExtras);
		intent.setClass(getActivity(), SharedListShareActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts MainActivity as a launcher intent, restricted to this single category and asking for
	 * all of its subjects.
	 */
	private void prayForCategoryNow(Category category) {
		Bundle params = new Bundle();
		long[] cids = new long[1];
		cids[0] = (category.getId());
		params.putLongArray("category_ids", cids);
		params.putBoolean("all_subjects", true);
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtras(params);
		startActivity(intent);
	}

	/**
	 * The message/rfc822 type steers the chooser toward email apps; the list name becomes the
	 * subject and the category's shareable text the body.
	 */
	private void emailCategorySubjects(Category category) {
		String body = category.buildTextForSharing(getActivity());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, category.getName());
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(
				Intent.createChooser(intent, getString(R.string.subjects_email_details)));
	}

	private void manageGroupMembers(Category category) {
		getPrayerMateApplication().analyticsEvent("Shared_list_view_members");
		Intent intent = new Intent();
		Bundle categoryExtras = new Bundle();
		categoryExtras.putLong("cid", category.getId());
		intent.setClass(getActivity(), GroupMembersActivity.class);
		intent.putExtras(categoryExtras);
		startActivity(intent);
	}

	/**
	 * Request code 8 is handled in onActivityResult together with CATEGORY_SETTINGS, so returning
	 * from reorder refreshes the lists.
	 */
	private void reorderList(Category category) {
		getPrayerMateApplication().analyticsEvent("Begin_reorder_subjects");
		Intent intent = new Intent();
		Bundle categoryExtras = new Bundle();
		categoryExtras.putLong("cid", category.getId());
		intent.setClass(getActivity(), ReorderActivity.class);
		intent.putExtras(categoryExtras);
		startActivityForResult(intent, 8);
	}

	/**
	 * The selector may create a new list and excludes shared lists. Its result must carry "cid"
	 * and "original_cid", which onActivityResult reads.
	 */
	private void selectCategoryForMoveAllSubjects(Category category) {
		Bundle extras = new Bundle();
		extras.putBoolean("allow_create", true);
		extras.putBoolean("disable_groups", true);
		extras.putLong("initial_cid", category.getId());
		Intent intent = new Intent(getActivity(), CategorySelectorActivity.class);
		intent.putExtras(extras);
		startActivityForResult(intent, ListFragment.SELECT_CATEGORY_FOR_MOVE_ALL_SUBJECTS_RQ);
	}

	/**
	 * Shared by delete, leave and close. The dialog cannot be dismissed by back or outside touch,
	 * and the positive button always uses the delete-category label. Cancel still broadcasts a
	 * refresh before closing.
	 */
	private void showDestructiveListConfirmation(String title, String message, Runnable onConfirmAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.Settings_Delete_category_action),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Runs the confirmed action through runOnUiThread on the host
								// activity.
								getActivity().runOnUiThread(onConfirmAction);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								refreshActivity();
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Both spinner helpers cast the host to PMFragmentActivity, so this fragment must sit in one.
	 */
	private void showSpinner(){
		((PMFragmentActivity)getActivity()).showSpinner(getString(R.string.Spinner_updating), null);
	}

	private void hideSpinner(){
		((PMFragmentActivity)getActivity()).hideSpinner();
	}

	/**
	 * Broadcasts refreshLists and invalidates the main session so both the list screens and
	 * MainActivity reload after the list is gone.
	 */
	private void confirmLeftGroup(){
		refreshActivity();
		MainActivity.invalidateMainSession();
	}

	private void leaveSharedList(final Category category) {
		showDestructiveListConfirmation(getString(R.string.Shared_list_Settings_Leave_confirmation_title),
				getString(R.string.Shared_list_Settings_Leave_confirmation_body),
				new Runnable() {
					public void run() {
						leaveSharedListAction(category);
					}
				});
	}

	/**
	 * The spinner is shown before the asynchronous call, and both callbacks hide it; success then
	 * refreshes, failure shows the returned error message.
	 */
	private void leaveSharedListAction(Category category){
		getPrayerMateApplication().analyticsEvent("Share_Leave_list");
		showSpinner();
		String sLI = category.getSharedListId();
		leaveSharedList.executeDelegated(sLI, new SimpleSharedListStatusListener() {
			@Override
			public void sharedListSuccess(Category category) {
				ListFragment.this.hideSpinner();
				ListFragment.this.confirmLeftGroup();
			}

			@Override
			public void sharedListFailed(Category category, String errorMessage) {
				ListFragment.this.hideSpinner();
				MainActivity.showHelpMessage(getContext(),
						getString(R.string.Shared_list_Leave_error_title),
						errorMessage);
			}
		});
	}

	/**
	 * Same flow as leaving but through the close use case, and it records the same analytics event
	 * name as leaving.
	 */
	private void closeSharedList(final Category category) {
		showDestructiveListConfirmation(getString(R.string.Shared_list_Settings_Close_confirmation_title),
				getString(R.string.Shared_list_Settings_Close_confirmation_body),
				() -> {
					getPrayerMateApplication().analyticsEvent("Share_Leave_list");
					showSpinner();
					String sLI = category.getSharedListId();
					closeSharedList.executeDelegated(sLI, new SimpleSharedListStatusListener() {
						@Override
						public void sharedListSuccess(Category category) {
							ListFragment.this.hideSpinner();
							ListFragment.this.confirmLeftGroup();
						}

						@Override
						public void sharedListFailed(Category category, String errorMessage) {
							ListFragment.this.hideSpinner();
							MainActivity.showHelpMessage(getContext(),
									getString(R.string.Shared_list_Close_error_title),
									errorMessage);
						}
					});
				});
	}

	/**
	 * Chooses the prompt by subject count: null or empty gives the no-subjects text, one gives the
	 * single-subject text, and, for example, five gives the plural text with the name and 5.
	 */
	private void deleteCategory(final Category category) {
		List<Subject> subjects = category.getSubjects();
		String message = null;
		if( subjects == null || subjects.size() == 0 ){
			message = getString(R.string.category_fling_delete_prompt_no_subjects, category.getName());
		}else if (subjects.size() == 1) {
			message = getString(R.string.category_fling_delete_prompt_one_subject, category.getName());
		} else {
			message = getString(R.string.category_fling_delete_prompt, category.getName(), subjects.size());
		}
		showDestructiveListConfirmation(getString(R.string.Settings_Delete_category_confirmation_title),
				message,
				new Runnable() {
					public void run() {
						// Deletion happens only after confirmation; the refresh and session
						// invalidation follow so other screens drop the list.
						Category.deleteCategory(getActivity(), category);
						refreshActivity();
						MainActivity.invalidateMainSession();
					}
				});
	}

	/**
	 * Sets the package explicitly so only this app's receivers get the refreshLists broadcast.
	 */
	void refreshActivity() {
		Intent intent = new Intent("net.dravodex.prayermate.refreshLists");
		if( getContext().getPackageName() != null ) {
			intent.setPackage(getContext().getPackageName());
		}
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case ListFragment.SELECT_CATEGORY_FOR_MOVE_ALL_SUBJECTS_RQ: {
				Log.v("pm", "Back from move all subjects");
				// Missing extras default to -1, and subjects move only when both ids are present
				// and both categories still load. Any RESULT_OK with data still triggers a
				// refresh.
				if (resultCode == Activity.RESULT_OK && data != null) {
					Long new_cid = data.getLongExtra("cid", -1);
					Long old_cid = data.getLongExtra("original_cid", -1);
					Log.v("pm", "Old cat is " + old_cid + " new cat is " + new_cid);
					if (new_cid != -1 && old_cid != -1) {
						Category oldcat = Category.getCategory(old_cid);
						Category newcat = Category.getCategory(new_cid);
						if( oldcat != null && newcat != null ){
							// Each subject is reassigned and saved one at a time; a failure
							// partway would leave the subjects split between the two lists.
							for(Subject subj : oldcat.getSubjects()){
								Log.v("pm", "Moving subject " + subj.getName());
								subj.setCategory(newcat);
								subj.update();
							}
						}
						MainActivity.invalidateMainSession();
					}
					refreshActivitySoon();
				}
				return;
			}
			// Request 46 comes from signInForGroup; the lists refresh only after a successful
			// sign-in.
			case 46:
				if (resultCode != Activity.RESULT_OK)
					return;
				refreshActivitySoon();
				break;
			// Settings and reorder returns refresh whatever the result code.
			case ListFragment.CATEGORY_SETTINGS:
			case 8:
				Log.v("pm", "Back from category settings");
				refreshActivitySoon();
				break;
		}
	}

	/**
	 * Opens sign-in with an empty extras bundle under request 46, so the result lands in
	 * onActivityResult.
	 */
	private void signInForGroup() {
		getPrayerMateApplication().analyticsEvent("Existing_Group_Sign_in");
		Intent intent = new Intent();
		Bundle params = new Bundle();
		intent.putExtras(params);
		intent.setClass(getContext(), SignInActivity.class);
		startActivityForResult(intent, 46);
	}

	/**
	 * The Handler binds to the calling thread's looper, so the broadcast is posted after a 1 ms
	 * delay and goes out after onActivityResult has returned.
	 */
	private void refreshActivitySoon() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				refreshActivity();
			}
		}, 1);
	}

	/**
	 * Needs the category to exist, since the field is prefilled with its name. The OK button turns
	 * off whenever the text becomes empty and back on when text returns.
	 */
	public void listNameOnClick() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		LayoutInflater factory = LayoutInflater.from(getContext());
		Category cat = Category.getCategory(mCategoryId);

		final View view = factory.inflate(R.layout.dialog_text_entry, null, false);
		final EditText input = ((EditText) view.findViewById(R.id.edit_text));
		((TextView)view.findViewById(R.id.dialog_title)).setText(R.string.Rename_list);

		// The text is set before the watcher is attached, so this initial value does not fire
		// afterTextChanged before the dialog's buttons exist.
		input.setText(cat.getName());
		builder.setView(view);
		final ListFragment listFragment = this;
		builder.setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	listFragment.updateListName(input.getText().toString());
		    }
		});

		builder.setNegativeButton(getContext().getString(R.string.cancel),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		input.requestFocus();
		AlertDialog dialog = builder.create();
		// Asks for the soft keyboard to stay visible while the dialog is up so the user can type
		// at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		((EditText)view.findViewById(R.id.edit_text)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int i2) { }

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int i2) { }

			@Override
			public void afterTextChanged(Editable editable) {
				String newContent = editable.toString();
				// getButton only returns a button after show(); the watcher fires on user edits,
				// which come after show().
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!newContent.equals(""));
			}
		});
		dialog.show();
	}

	/**
	 * Saves the new name and then sets the title from the saved category.
	 */
	protected void updateListName(String name) {
		((PrayerMateApplication) getActivity().getApplication())
			.analyticsEvent("Rename_category");
		Category cat = Category.getCategory(mCategoryId);
		cat.setName(name);
		cat.update();
		mListName.setText(cat.getName());
	}

	private void addListPhotoToImageView(ImageView imageView) {
		Category cat = Category.getCategory(mCategoryId);
		if (cat.hasAttachedPhoto()) {
			photoPath = cat.getPhotoPaths().get(0);
			Uri uri = null;
			if (photoPath != null && photoPath.length() > 0) {
				if (photoPath.startsWith("android.resource://")) {
					uri = Uri.parse(photoPath);
				} else {
					uri = Uri.fromFile(new File(photoPath));
				}
			}
			try {
				InputStream input = null;
				// URIs whose host is com.android.contacts are read through the contacts photo
				// stream; all others go through the content resolver.
				if (uri.getHost().equals("com.android.contacts")) {
					input = ContactsContract.Contacts.openContactPhotoInputStream(getContext()
							.getContentResolver(), uri);
				} else {
					input = getContext().getContentResolver().openInputStream(uri);
				}
				if (input != null) {
					Bitmap bitmap = BitmapFactory.decodeStream(input);
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
					input.close();
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when mCategoryId is still null, so it cannot start AddActivity without a target
	 * list.
	 */
	public void addNewItem(){
		Log.v("pm", "addNewItem");
		if( mCategoryId != null ) {
			this.addNewSubject(mCategoryId);
		}
	}

	/**
	 * Opens AddActivity for the given list under request code 4.
	 */
	void addNewSubject(Long cid) {
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putLong("cid", cid);
		intent.setClass(getContext(), AddActivity.class);
		intent.putExtras(extras);
		startActivityForResult(intent, 4);
	}


	/**
	 * Child list for one category. Its rows are any pending group members, then a narrow
	 * separator, then one row per subject. The outer fragment creates it, reloads it through
	 * refreshAdapter, and reads hasPendingGroupMembers for its banner.
	 */
	public static class ListItemsFragment extends androidx.fragment.app.ListFragment {

		protected RowsAdapter2 mAdapter;
		/**
		 * Snapshot of the category's subjects; refreshAdapter reloads it together with the adapter
		 * so row positions and subject indexes stay in step.
		 */
		List<Subject> mSubjects;
		protected boolean mIsSharedList;
		protected String mSharedListIdentifier;
		protected boolean mWaitingForApproval;
		Long mCategoryId;
		String mCategoryName;
		/**
		 * Null until the first fetch, and set back to null when the pending-members node
		 * disappears.
		 */
		GroupMembersFetcher mMembersFetcher;
		/**
		 * This listener and its reference are kept as a pair so
		 * stopListeningForPendingMembersChanges can remove exactly what was added.
		 */
		ValueEventListener mPendingMembersListener;
		DatabaseReference mPendingMembersRef;

		Item2.OnItemClickedListener mOnSignInForGroupsListener;

		/**
		 * Pads by a 16 dp unit. At density 3.0 it is 48 px, giving 48 px sides, 12 px top, 192 px
		 * bottom and 24 px dividers. The fading edge is enabled only above API 23.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.listview_activity, container, false);
			int dps = 16;
			if (Build.VERSION.SDK_INT >= 10) {
				final float scale = getResources().getDisplayMetrics().density;
				dps = (int) (dps * scale + 0.5f);
			}
			v.setPadding(dps, dps / 4, dps, dps * 4);

			NestedListView listView = (NestedListView)v;
			listView.setDividerHeight(dps / 2);
			listView.setVerticalScrollBarEnabled(false);

			if( android.os.Build.VERSION.SDK_INT > 23 ) {
				v.setVerticalFadingEdgeEnabled(true);
			}else{
				v.setVerticalFadingEdgeEnabled(false);
			}

			Bundle bundle = getArguments();
			mCategoryId = bundle.getLong("category_id");
			Category category = Category.getCategory(mCategoryId);

			if (category != null) {
				mSubjects = category.getSubjects();
				mCategoryName = category.getName();
				mIsSharedList = category.isSharedList();
				mWaitingForApproval = category.isSharedList() && category.getPendingApproval();
				mSharedListIdentifier = category.getSharedListId();
			} else {
				mSubjects = new ArrayList<Subject>();
				mIsSharedList = false;
				mSharedListIdentifier = null;
			}

			mAdapter = new RowsAdapter2(getActivity(), GetItems());

			setListAdapter(mAdapter);

			// Pending members are watched only for shared lists that are already approved.
			if (category != null && category.isSharedList() && !category.getPendingApproval()) {
				listenForPendingMembersChanges();
			}

			return v;
		}

		/**
		 * Set by the outer fragment right after it commits this fragment.
		 */
		public void setOnSignInForGroupsListener(Item2.OnItemClickedListener listener){
			mOnSignInForGroupsListener = listener;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Stops the database listener with the view so its callbacks do not reach a fragment
			// without a view.
			stopListeningForPendingMembersChanges();
		}

		/**
		 * Removes any earlier listener first, so at most one is attached. Needs the sync manager
		 * to be a FirebaseManager and returns quietly when there is none. It watches the group's
		 * "pending_members/timestamp" child.
		 */
		protected void listenForPendingMembersChanges(){
			stopListeningForPendingMembersChanges();
			Category cat = Category.getCategory(mCategoryId);
			if (cat != null && cat.isSharedList()) {
				FirebaseManager fbm = (FirebaseManager) ((PrayerMateApplication) getActivity()
						.getApplication()).getSyncManager();
				if (fbm == null) {
					return;
				}
				DatabaseReference groupRef = fbm.getSharedListCloudContainer(FirebaseDatabase.getInstance(), cat);
				groupRef = groupRef.child("pending_members/timestamp");
				mPendingMembersListener = groupRef.addValueEventListener(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot snapshot){
						// A present timestamp triggers a member fetch; a missing one clears the
						// fetcher and redraws, but only if pending rows were showing.
						if( snapshot.getValue() != null ){
							fetchPendingMembers();
						}else{
							if( hasPendingGroupMembers()){
								mMembersFetcher = null;
								refreshAdapter();
							}
						}
					}

					@Override
					public void onCancelled(DatabaseError error) {
						// nothing
					}
				});
				mPendingMembersRef = groupRef;
			}
		}

		/**
		 * Removal errors are swallowed, and both fields are cleared, so a repeated call does
		 * nothing.
		 */
		protected void stopListeningForPendingMembersChanges(){
			if( mPendingMembersListener != null && mPendingMembersRef != null ){
				try{
					mPendingMembersRef.removeEventListener(mPendingMembersListener);
					Log.v(TAG, "Removed pending members listener");
				}catch (Exception e){
					// ignore
				}
				mPendingMembersListener = null;
				mPendingMembersRef = null;
			}
		}

		/**
		 * Reloads approval state and subjects from storage, then replaces all rows. The list's
		 * scroll state is saved before the swap and restored after it, so the user keeps their
		 * place.
		 */
		public void refreshAdapter() {
			Log.d("groups", "Refreshing adapter");
			Category category = Category.getCategory(mCategoryId);
			if (category != null) {
				mWaitingForApproval = category.isSharedList() && category.getPendingApproval();
				mSubjects = category.getSubjects();
			}else{
				mWaitingForApproval = false;
				mSubjects = new ArrayList<Subject>();
			}
			Parcelable listState = null;
			ListView listView = null;
			// getListView throws IllegalStateException before the content view exists; the rows
			// are still replaced, just without keeping the scroll state.
			try{
				listView = getListView();
			}catch (IllegalStateException e){
				// Ignore
			}
			if( listView != null )
				listState = listView.onSaveInstanceState();
			mAdapter.clear();
			mAdapter.addAllItems(GetItems());
			mAdapter.notifyDataSetChanged();
			if( listState != null )
				listView.onRestoreInstanceState(listState);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Item2 row = mAdapter.getItem(position);
			// Rows without a click listener ignore taps.
			if (row.onClick != null) {
				row.onClick.OnClick(position, v);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Registration waits until the activity exists, when the list view is created.
			registerForContextMenu(getListView());
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
										ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			Log.v("pm", "ListFragment onCreateContextMenu");
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Converts the adapter position into an index in mSubjects, skipping the member and
			// separator rows above the subjects.
			int i = subjectIndex(info.position);
			// Rows outside mSubjects get no menu.
			if (i >= 0 && i < mSubjects.size()) {
				Subject subject = mSubjects.get(i);
				if (subject != null) {
					SubjectActionController controller = new SubjectActionController(
							getActivity(), this, subject);
					controller.onCreateContextMenu(menu, mCategoryId.intValue());
				}
			}
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			Log.v("pm", "SubjectActionController onContextItemSelected");
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int index = info != null ? subjectIndex(info.position) : -1;
			// Handles only items whose group id matches this category and whose row maps to a
			// subject; anything else goes to the superclass.
			if (item.getGroupId() == mCategoryId && info != null && index >= 0 && index < mSubjects.size()) {
				Subject subject = mSubjects.get(index);
				if (subject != null) {
				SubjectActionController controller = new SubjectActionController(
						getActivity(), this, subject);
				return controller.onContextItemSelected(item);
				}
			}
			return super.onContextItemSelected(item);
		}

		/**
		 * Leading rows are counted as adapter count minus subject count. With 2 members, a
		 * separator and 5 subjects there are 8 rows; position 3 gives 3 - (8 - 5) = 0, the first
		 * subject, and position 1 gives -2, a member row.
		 */
		private int subjectIndex(int position) {
			return position - (mAdapter.getCount() - mSubjects.size());
		}

		private List<Item2> GetItems() {
			ArrayList<Item2> items = new ArrayList<Item2>();

			// Member rows need an attached activity and a fetcher holding pending members. Their
			// background comes from the theme's pendingCardColour attribute, falling back to
			// opaque white.
			if( mMembersFetcher != null && mMembersFetcher.hasPendingMembers()
					&& getActivity() != null ) {
				int[] attrs = {R.attr.pendingCardColour /* index 0 */};
				TypedValue typedValue = new TypedValue();
				TypedArray a = getActivity()
					.obtainStyledAttributes(typedValue.data, attrs);
				int color = a.getColor(0 /* index */, 0xffffffff);
				a.recycle();

				for(final SharedListMember theMember : mMembersFetcher.getPendingMembers()){
					// The name may be a placeholder at first; the callback redraws the rows once
					// the real names are fetched.
					final String memberName = mMembersFetcher.nameForMember(getActivity(), theMember,
							new GroupMembersFetcher.QuickMembersFetchCallback() {
								@Override
								public void membersFetchSucceeded() {
									refreshAdapter();
								}
							});
					// The second argument is the row's index, taken as the current item count.
					Item2 item = new Item2(memberName, items.size(),
							Item2.EditItemType.ItemWithRoundedImage);
					item.iconUri = theMember.avatarURL;
					item.iconType = Item2.IconType.RemoteUri;
					item.backgroundColor = color;
					item.onClick = new Item2.OnItemClickedListener() {
						@Override
						public void OnClick(int position, View view) {
							// Tapping a member row starts the approve or reject flow, whose
							// listener re-fetches members when it finishes.
							mMembersFetcher.approveOrRejectMember(getActivity(), mCategoryName,
									theMember, getApproveRejectListener());
						}
					};
					items.add(item);
				}
				items.add(new Item2("", items.size(), Item2.EditItemType.NarrowSeparator));
			}

			FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

			// A signed-out user has an empty id, which is passed to the unprayed-cards check.
			String userID = (user != null ? user.getUid() : "");
			for (final Subject subj : mSubjects) {
				String name = subj.getName();
				if (name == null)
					name = "";
				// On shared lists, a marker character is appended to subjects that hold cards this
				// user has not yet prayed for.
				if (mIsSharedList && SharedListManager.hasUnprayedCardsInSubject(subj, userID)) {
					name += " \u26aa";
				}
				Item2 item = new Item2(name, items.size(), Item2.EditItemType.SubjectItem);
				item.onClick = new Item2.OnItemClickedListener() {
					@Override
					public void OnClick(int position, View view) {
						Intent intent = new Intent();
						Bundle params = new Bundle();
						params.putLong("sid", subj.getId());
						intent.setClass(getActivity(), SubjectCardsActivity.class);
						intent.putExtras(params);
						// Started on the activity, not the fragment, so the result for request 6
						// goes to the activity's onActivityResult.
						getActivity().startActivityForResult(intent, 6);
					}
				};
				items.add(item);
			}
			return items;
		}

		/**
		 * Shows the spinner while the decision is pending; success and failure both hide it and
		 * re-fetch pending members so the rows match the server.
		 */
		private SharedListStatusListener getApproveRejectListener(){
			return new SharedListStatusListener() {
				@Override
				public void sharedListSuccess(Category category) {
					ListItemsFragment.this.hideSpinner();
					refreshMembers();
				}

				@Override
				public void sharedListPending(Category category) {
					ListItemsFragment.this.showSpinner();
				}

				@Override
				public void sharedListFailed(Category category, String errorMessage) {
					ListItemsFragment.this.hideSpinner();
					refreshMembers();
				}

				protected void refreshMembers(){
					fetchPendingMembers();
				}
			};
		}

		private void showSpinner(){
			((PMFragmentActivity) getActivity()).showSpinner(getString(R.string.Spinner_updating),
					null);
		}

		private void hideSpinner(){
			((PMFragmentActivity) getActivity()).hideSpinner();
		}

		/**
		 * Reuses the fetcher when it belongs to the same category id and builds a new one
		 * otherwise. Does nothing when the category no longer exists.
		 */
		protected void fetchPendingMembers(){
			Category category = Category.getCategory(mCategoryId);
			if (category == null) {
				return;
			}
			if (mMembersFetcher == null || !mMembersFetcher.getGroup().getId().equals(category.getId())) {
				mMembersFetcher = new GroupMembersFetcher(category);
			}
			mMembersFetcher.fetchMembers(new GroupMembersFetcher.QuickMembersFetchCallback() {
				@Override
				public void membersFetchSucceeded() {
					try {
						// The fetch can finish after the fragment has lost its view; the
						// IllegalStateException that may raise is swallowed.
						refreshAdapter();
					}catch (IllegalStateException e ){
						// Ignore it
					}
					// Only while attached, broadcasts refreshListCTA, limited to this app's
					// package, so the outer fragment's receiver can show the pending-members
					// banner.
					if (getActivity() != null) {
						Intent intent = new Intent("net.dravodex.prayermate.refreshListCTA");
						if (getContext().getPackageName() != null) {
							intent.setPackage(getContext().getPackageName());
						}
						getActivity().sendBroadcast(intent);
					}
				}
			});
		}

		/**
		 * True only after a fetch has found pending members; refreshCTA uses this to prefer the
		 * pending-members message.
		 */
		public boolean hasPendingGroupMembers(){
			return mMembersFetcher != null && mMembersFetcher.hasPendingMembers();
		}
	}
}
