/*
 * Lets the user add a prayer subject by typing a name, picking an address-book contact, entering a
 * list of names or opening a content gallery entry, with a search box that replaces the gallery
 * with merged results. Each keystroke may start a 300 ms timer whose UI-thread task runs
 * searchForResults, which launches an organisation search and, if contacts may be read, a contact
 * search under one shared search id. Callbacks drop any answer whose id is no longer the latest,
 * then rebuild one results gallery through mergeAllSearchResults and resetAdapter. Static fields
 * carry a precached root gallery, an optional prepended gallery section and a replacement
 * add-action URL across activity instances. Actions that need a category and lack a default one go
 * through CategorySelectorActivity and resume in onActivityResult, keyed by the request-code
 * constants.
 */
package net.dravodex.prayermate.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.CreateFromListActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.addressbook.Contact;
import net.dravodex.prayermate.addressbook.ContactCreator;
import net.dravodex.prayermate.addressbook.ContactsActivity;
import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity;
import net.dravodex.prayermate.auth.presentation.SharedListShareActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.gallery.ContentSearcher;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryFetcherDelegate;
import net.dravodex.prayermate.gallery.GalleryItem;
import net.dravodex.prayermate.gallery.GalleryItemCustomRow;
import net.dravodex.prayermate.gallery.GalleryLink;
import net.dravodex.prayermate.gallery.GallerySection;
import net.dravodex.prayermate.gallery.OrganisationSearcher;
import net.dravodex.prayermate.gallery.usecases.FetchGalleryUseCase;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;
import net.dravodex.prayermate.util.SectionableAdapter;

/**
 * Marked as a Hilt entry point so that the injected getContacts use case is set before onCreate
 * runs and can be disposed in onDestroy.
 */
@AndroidEntryPoint
public class NewSubjectActivity extends Hilt_NewSubjectActivity
{
	static final String TAG = "NewSubject";

	/**
	 * Request code for the READ_CONTACTS permission prompt, matched in onRequestPermissionsResult.
	 */
	private static final int CONTACTS_ID = 130;

	/**
	 * Raised by one for each search; callbacks compare their own id with it so that results from
	 * an older, slower search never overwrite newer ones.
	 */
	private final AtomicInteger mSearchId = new AtomicInteger(0);

	private View mQuickAddPanel;
	private Gallery mSearchResultsGallery;
	/**
	 * Non-null only while a delayed search is pending; onTextChanged checks it so that a burst of
	 * keystrokes schedules one search, not one per key.
	 */
	private Timer mSearchTimer;
	/**
	 * Tokenised form of the latest query; organisation results are shown only when their completed
	 * query equals this, and removeSearchResults clears it.
	 */
	String mLastQuery;
	/**
	 * Default means the normal gallery is shown; any other value means search mode, in which the
	 * back button clears the search instead of leaving.
	 */
	private EnumSearchStatus mSearchStatus = EnumSearchStatus.kSearchStatusDefault;

	/**
	 * Gallery rows built from the latest organisation results; null while an organisation search
	 * is running or after it failed, so merges leave those rows out.
	 */
	List<GalleryItem> mOrganisationResults;
	/**
	 * Set by the retry button; it lets the spinner and the failure report appear for the initial
	 * gallery request, request code 0, which are otherwise kept quiet.
	 */
	boolean manuallyRequestedGalleryFetch;

	/**
	 * These statics outlive any one activity instance, so values set before the activity opens are
	 * seen by the next instance that builds its gallery.
	 */
	static Uri replacedAddActionUrl;
	static Gallery cachedRootGallery;
	static String prependedGalleryHeader;
	static GalleryItem prependedGalleryItem;

	/**
	 * The context argument is not used; the value comes from the static field only.
	 */
	public static Uri getReplacedAddAction(Context context) {
		return NewSubjectActivity.replacedAddActionUrl;
	}

	public static void replaceAddAction(Context context, Uri actionUrl) {
		NewSubjectActivity.replacedAddActionUrl = actionUrl;
	}

	public static void resetAddAction(Context context) {
		NewSubjectActivity.replacedAddActionUrl = null;
	}

	@Override
	public void onPause() {
		// Cancelling here drops a pending delayed search so that it cannot run searchForResults
		// after the activity has left the foreground.
		super.onPause();
		if (mSearchTimer != null) {
			mSearchTimer.cancel();
			mSearchTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		getContacts.dispose();
		super.onDestroy();
	}

	@Override
	public void galleryFetchSuccessful(Integer requestCode, String content) {
		findViewById(R.id.gallery_fetch_failed_section).setVisibility(View.GONE);

		super.galleryFetchSuccessful(requestCode, content);
	}

	@Override
	public void galleryFetchFailed(Integer requestCode) {
		Log.v("Gallery", "galleryFetchFailed " + requestCode);
		// For the initial gallery request, show the inline failure message instead
		if(requestCode == 0) {
			findViewById(R.id.gallery_fetch_failed_section).setVisibility(View.VISIBLE);

			if( manuallyRequestedGalleryFetch ) {
				// Only report the failure if the user retried manually
				super.galleryFetchFailed(requestCode, false);
			}

		} else {
			super.galleryFetchFailed(requestCode);
		}
	}

	@Override
	protected Gallery initialiseGallery(Bundle savedInstanceState) {
		// Boolean.TRUE.equals treats a null downloaded flag as not downloaded; a copy is returned
		// so that adding the prepended section does not change the shared cached gallery.
		if( cachedRootGallery != null && Boolean.TRUE.equals(cachedRootGallery.downloaded) ) {
			Log.v("pm", "Using previously cached gallery");
			Gallery clone = new Gallery(cachedRootGallery);
			configurePrependedSections(this, clone);
			return clone;
		}
		else {
			Log.v("pm", "Doing a fresh gallery fetch");
			Gallery gallery = super.initialiseGallery(savedInstanceState);
			configurePrependedSections(this, gallery);
			return gallery;
		}
	}

	public static void setPrependedGalleryItem(String prependHeader, GalleryItem item) {
		prependedGalleryHeader = prependHeader;
		prependedGalleryItem = item;
	}

	/**
	 * Adds a section holding the single prepended item, under prependedGalleryHeader, only when an
	 * item has been set; otherwise the gallery is left unchanged.
	 */
	static void configurePrependedSections(Context context, Gallery gallery) {
		if( prependedGalleryItem != null ) {

			GallerySection prependedSection = new GallerySection(prependedGalleryHeader);
			ArrayList<GalleryItem> prependedSectionItems = new ArrayList<>();
			prependedSectionItems.add(prependedGalleryItem);
			gallery.addPrependedSection(prependedSection, prependedSectionItems);
		}
	}

	public static void cacheRootGallery(Activity activity, FetchGalleryUseCase fetchGalleryUseCase) {
		new GalleryCacher().cacheRootGallery(activity, fetchGalleryUseCase);
	}

	/**
	 * Starts the root gallery download ahead of time, so that initialiseGallery can reuse it once
	 * its downloaded flag is true; its delegate callbacks only log the outcome.
	 */
	public static class GalleryCacher implements GalleryFetcherDelegate {

		public void cacheRootGallery(Activity activity, FetchGalleryUseCase fetchGalleryUseCase) {
			// The static field is replaced before the fetch begins, so initialiseGallery sees the
			// new gallery at once and only reuses it after the download marks it as downloaded.
			NewSubjectActivity.cachedRootGallery = new Gallery(activity, NewSubjectActivity.getGalleryUrl(), "");
			NewSubjectActivity.cachedRootGallery.needsQROption = true;

			fetchGalleryUseCase.executeDelegated(NewSubjectActivity.cachedRootGallery, this, 0, 0, null, NewSubjectActivity.cachedRootGallery.staticUrl);
		}

		@Override
		public void galleryFetchDidFinish(Integer requestCode) {
			Log.v("pm", "Precache gallery fetch did finish");
		}

		@Override
		public void galleryFetchSuccessful(Integer requestCode, String content) {
			Log.v("pm", "Precache gallery fetch successful");
		}

		@Override
		public void galleryFetchFailed(Integer requestCode) {
			Log.v("pm", "Precache gallery fetch failed");
		}
	}

	@Override
	public void showSpinner(int instanceId)	{
		// Suppress the initial gallery spinner unless the fetch was requested manually
		if( instanceId == 0 ) {
			// Without a manual retry, the initial fetch runs with no spinner; any other instance
			// id always reaches the superclass.
			if( ! manuallyRequestedGalleryFetch ) {
				return;
			}
		}

		super.showSpinner(instanceId);
	}

	@Override
	protected void onBackButtonPressed() {
		if( mSearchStatus == EnumSearchStatus.kSearchStatusDefault ) {
			super.onBackButtonPressed();
		}
		else {
			resetSearchField();
		}
	}

	private void resetSearchField() {
		// Clearing the text also fires the text watcher, which may schedule a delayed search;
		// removeSearchResults, called next, cancels that timer.
		EditText searchField = (EditText)findViewById(R.id.new_subject_name_edit);
		searchField.setText("");
		removeSearchResults();
	}

	private TextWatcher getTextChangedWatcher(final EditText searchField) {
		return new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// This is a throttle, not a debounce: typing "a", "b", "c" within 300 ms schedules
				// one task, and that task reads the field when it fires and searches for "abc".
				if( mSearchTimer == null ) {
					final Timer searchTimer = new Timer();
					mSearchTimer = searchTimer;
					mSearchTimer.schedule(new TimerTask() {
						                      @Override
						                      public void run() {
							                      // The timer's thread is ended once its task has run.
							                      searchTimer.cancel();
							                      mSearchTimer = null;

							                      // The timer task runs on the timer's own thread, so
							                      // reading the field and changing the adapter are
							                      // posted to the UI thread.
							                      runOnUiThread(new Runnable() {
								                      public void run() {
									                      // An empty field, for example after every character
									                      // was deleted, leaves search mode instead of running
									                      // a search.
									                      if (searchField.getText().length() == 0) {
										                      removeSearchResults();
									                      } else {
										                      searchForResults(searchField.getText().toString());
									                      }
								                      }
							                      });
						                      }
					                      },
							300);
				}
			}
		};
	}

	/**
	 * Cancels any pending search, drops the results gallery and organisation rows, and returns to
	 * the default status, so getGallery goes back to the superclass gallery.
	 */
	void removeSearchResults() {
		if(mSearchTimer != null) {
			mSearchTimer.cancel();
			mSearchTimer = null;
		}
		mSearchResultsGallery = null;
		mOrganisationResults = null;
		mSearchStatus = EnumSearchStatus.kSearchStatusDefault;

		mLastQuery = null;
		resetAdapter();
	}

	@Override
	public void setGridAdapter(SectionableAdapter adapter) {

		// The header holding the quick-add panel is only inflated when a list view exists;
		// getGallery uses mQuickAddPanel, so it relies on this having run first.
		if (getListView() != null) {
			ListView listView = getListView();

			LayoutInflater li = LayoutInflater.from(this);
			View allAddContent = li.inflate(R.layout.new_subject, null);
			mQuickAddPanel = allAddContent.findViewById(R.id.quick_add_panel);
			listView.addHeaderView(allAddContent);
		}
		super.setGridAdapter(adapter);
	}

	@Override
	protected Gallery getGallery()
	{
		// While search results are shown, the quick-add panel is hidden so that the results list
		// directly follows the search field.
		if( mSearchResultsGallery != null ) {
			mQuickAddPanel.setVisibility(View.GONE);
			return mSearchResultsGallery;
		}

		mQuickAddPanel.setVisibility(View.VISIBLE);
		return super.getGallery();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The superclass onCreate runs first, and the views looked up below are only read after it
		// returns.
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.New_subject_title));


		findViewById(R.id.create_from_address_book_label).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((PrayerMateApplication)getApplication()).analyticsEvent("Add_page_Address_book");

				// With a default category the action starts at once; otherwise the category
				// selector opens, and onActivityResult resumes the action with the chosen cid.
				if (getDefaultCategory() != null) {
					createFromAddressBook(getDefaultCategory().getId());
				} else {
					showCategorySelector(SELECT_CATEGORY_FOR_CONTACTS);
				}
			}
		});

		findViewById(R.id.create_from_list_label).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((PrayerMateApplication)getApplication()).analyticsEvent("Add_page_Enter_a_list");

				if (getDefaultCategory() != null) {
					enterListOfNames(getDefaultCategory().getId());
				} else {
					showCategorySelector(SELECT_CATEGORY_FOR_LIST);
				}
			}
		});

		EditText searchField = (EditText) findViewById(R.id.new_subject_name_edit);
		searchField.addTextChangedListener(getTextChangedWatcher(searchField));
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				ListView listView = getListView();

				// The padding footer is added on the first focus only; the footer count check
				// stops a second copy being added on later focus changes.
				if (hasFocus && (listView.getFooterViewsCount() == 0)) {
					LayoutInflater li = LayoutInflater.from(NewSubjectActivity.this);
					View paddingView = li.inflate(R.layout.new_subject_padding, null);
					Log.v(TAG, "Adding padding " + paddingView);
					listView.addFooterView(paddingView);
				}
			}
		});

		// The invite and manage buttons are wired only for a shared-list default category; in
		// every other case the panel holding them is hidden.
		if(mDefaultCategory != null && mDefaultCategory.isSharedList() ) {
			findViewById(R.id.invite_group_members).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					inviteMembers();
				}
			});

			findViewById(R.id.manage_group_members).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					manageMembers();
				}
			});

			findViewById(R.id.group_invite_panel).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.group_invite_panel).setVisibility(View.GONE);
		}

		findViewById(R.id.retry_gallery_fetch_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retryGalleryFetch();
			}
		});

		enableTitleBackButton();
	}

	void inviteMembers() {
		getPrayerMateApplication().analyticsEvent("Shared_list_Share");

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putLong("group_id", mDefaultCategory.getId());
		intent.putExtras(bundle);
		intent.setClass(this, SharedListShareActivity.class);
		startActivity(intent);
	}

	void manageMembers() {
		getPrayerMateApplication().analyticsEvent("Shared_list_view_members");

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putLong("cid", mDefaultCategory.getId());
		intent.setClass(this, GroupMembersActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	void retryGalleryFetch() {
		// The flag is set before showSpinner so that the spinner for instance 0 is not suppressed
		// and a failure of this fetch is reported to the user.
		manuallyRequestedGalleryFetch = true;
		showSpinner(0);
		fetchGalleryUseCase.executeDelegated(gallery, this, 0, currentRequestCode, this, gallery.staticUrl);
	}

	/**
	 * Request codes below are the keys that onActivityResult switches on to resume an action after
	 * a child activity returns.
	 */
	static final int GALLERY_DOWNLOAD = 0;

	static final int SELECT_CATEGORY_FOR_MANUAL_ENTRY = 5;
	static final int SELECT_CATEGORY_FOR_CONTACTS = 6;
	static final int SELECT_CATEGORY_FOR_LIST = 7;
	static final int CREATE_FROM_LIST_OF_NAMES = 8;
	static final int CREATE_FROM_CONTACTS = 9;
	static final int SELECT_CATEGORY_FOR_CONTACT = 10;

	@Inject
	GetContactsUseCase getContacts;

	@Override
	protected String getGalleryUrl(Bundle _savedInstanceState) {
		return getGalleryUrl();
	}

	protected static String getGalleryUrl()
	{
		PrayerMateApplication appContext = PrayerMateApplication.instance;
		String galleryUrl = appContext.getString(R.string.New_subject_Content_gallery_URL);

		// Report at most the last 36 characters of the final path segment
		String lastPart = Uri.parse(galleryUrl).getLastPathSegment();
		// Only the last 36 characters are reported: a 40-character segment becomes its substring
		// from index 4.
		if( lastPart.length() > 36) {
			lastPart = lastPart.substring(lastPart.length() - 36);
		}
		appContext.analyticsEvent("Get_gallery_url", lastPart);

		return galleryUrl;
	}

	void confirmManualEntry(long cid)
	{
		((PrayerMateApplication)getApplication()).analyticsEvent("Add_page_Manual_entry_Confirmed");

		// The whole text of the search field becomes the subject's name.
		String intentionText = (((EditText)findViewById(R.id.new_subject_name_edit)).getText().toString());
		SyncManager syncManager = getSyncManager();
		// Updates made between start and stop are grouped by the sync manager; the stop follows
		// the subject update and the call to finish.
		if (syncManager != null) {
			syncManager.startConcatenatingUpdates();
		}
		Subject subject = Subject.createSubject(this, false);
		subject.setName(intentionText);
		subject.setCategoryId(cid);
		// The ordering is worked out for the chosen category before the first update stores the
		// subject.
		subject.setOrdering(Subject.getNewSubjectOrdering(this, cid));
		subject.update();

		setResult(RESULT_OK, new Intent());
		finish();
		if (syncManager != null) {
			syncManager.stopConcatenatingUpdates();
		}
		OnboardingUtils.setListOnboarding(this, cid, false);
		confirmNewSubject(subject);
	}

	/**
	 * Resets the cached subjects of the default category and invalidates the main session so that
	 * other screens reload, then opens the new subject and shows a toast.
	 */
	private void confirmNewSubject(Subject subject) {
		// Refresh the parent category
		if( getDefaultCategory() != null ) {
			getDefaultCategory().resetSubjects();
		}
		MainActivity.invalidateMainSession();
		showNewSubject(subject.getId());
		Toast.makeText(this, getString(R.string.subject_created_confirmation), Toast.LENGTH_LONG).show();
	}

	/**
	 * The subject id travels under the "sid" key to SubjectCardsActivity.
	 */
	void showNewSubject(Long sid)
	{
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putLong("sid", sid);
		intent.setClass(this, SubjectCardsActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, SELECT_CATEGORY_FOR_CONTACTS);
	}

	/**
	 * Closes this screen first, then opens the lists overview for category cid.
	 */
	void confirmBulkAddToList(long cid)
	{
		// force finish of new subject
		finish();

		// and back to the list
		Intent toList = new Intent(this, ListsOverviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("cid", cid);
		toList.putExtras(bundle);
		startActivity(toList);
	}

	void enterListOfNames(long cid)
	{
		((PrayerMateApplication)getApplication()).analyticsEvent("Add_page_Enter_a_list_Confirmed");

		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putLong("cid", cid);
		intent.setClass(this, CreateFromListActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, CREATE_FROM_LIST_OF_NAMES);
	}

	public void createFromAddressBook(long cid)
	{
		((PrayerMateApplication)getApplication()).analyticsEvent("Add_page_Address_book_Confirmed");

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putLong("cid", cid);
		intent.setClass(this, ContactsActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, CREATE_FROM_CONTACTS);
	}

	void showCategorySelector(int operation) {
		showCategorySelector(operation, null);
	}

	/**
	 * Extras given as data are sent to the selector under "pass_data"; the
	 * SELECT_CATEGORY_FOR_CONTACT case in onActivityResult reads them back as a contact id.
	 */
	void showCategorySelector(int operation, Serializable data) {
		Bundle categoryBundle = new Bundle();
		categoryBundle.putString("intro", getString(R.string.main_select_category_for_single_add));
		// Groups can be selected as well as lists
		categoryBundle.putBoolean("disable_groups", false);
		if (data != null) {
			categoryBundle.putSerializable("pass_data", data);
		}
		Intent catIntent = new Intent(this, CategorySelectorActivity.class);
		catIntent.putExtras(categoryBundle);
		startActivityForResult(catIntent, operation);
	}

	/**
	 * Default means no search; InProgress is set by searchForResults; Complete is set when the
	 * latest organisation search finishes.
	 */
	enum EnumSearchStatus
	{
		kSearchStatusDefault,
		kSearchStatusInProgress,
		kSearchStatusComplete
	}

	void searchForContactsMatchingText(String query, int searchId) {
		// The query is wrapped for a substring LIKE match on the phone-number column: "123"
		// becomes "%123%".
		String[] args = new String[]{"%" + query + "%"};
		getContacts.executeDelegated(ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", args, searchId, (response) -> {
			int latestSearchId = mSearchId.get();
			// Only the latest search may replace the results; the gallery is rebuilt from the new
			// contacts merged with whatever organisation rows are held at that moment.
			if (response.getSearchId() == latestSearchId) {
				mContactResults = galleryItemsFromContactSearchResults(response.getContacts());
				mSearchResultsGallery = galleryFromSearchItems(query, mergeAllSearchResults(query));
				resetAdapter();
			}
		});
	}

	void searchForOrganisationsMatchingText(final String searchText, String query, int searchId) {
		// Cleared first, so merges made by a contact callback while this search runs leave out the
		// organisation rows of the previous query.
		mOrganisationResults = null;

		OrganisationSearcher searcher = new OrganisationSearcher(this, searchId, new OrganisationSearcher.SearchResultsHandler() {
			@Override
			public void searchDidFinish(int searchId) {
				if (searchId == mSearchId.get()) {
					mSearchStatus = EnumSearchStatus.kSearchStatusComplete;
				}
			}

			@Override
			public void searchSucceeded(String completedQuery, List<OrganisationSearcher.OrganisationSearchResult> results, int searchId) {
				// Results are kept only when both the search id and the completed query match the
				// latest ones.
				if (searchId == mSearchId.get()) {
					// Only display the search results if it matches the last query
					if (completedQuery.equals(mLastQuery)) {
						mSearchResultsGallery = galleryFromOrganisationSearchResults(searchText, results);

						resetAdapter();
					}
				}
			}

			@Override
			public void searchFailed(String errorType, String errorDescription, int searchId) {
				if (searchId == mSearchId.get()) {
					Log.v(TAG, "Error response: " + errorType + " / " + errorDescription);
					mOrganisationResults = null;
					// On failure the gallery is rebuilt from contacts alone, so the manual-entry
					// row and any contact rows still show.
					List<GalleryItem> results = mergeAllSearchResults(searchText);
					mSearchResultsGallery = galleryFromSearchItems(searchText, results);
					resetAdapter();
				}
			}
		});
		searcher.searchForMatches(query, OrganisationSearcher.generateOrganisationFilter(null, false, true));
	}

	protected List<ContactResultItem> galleryItemsFromContactSearchResults(List<Contact> contacts) {
		List<ContactResultItem> items = new ArrayList<>(contacts.size());

		// Sort our list
		Collections.sort(contacts, new Comparator<Contact>() {
			@Override
			public int compare(Contact r1, Contact r2) {
				Integer score1 = r1.score();
				return Integer.valueOf(r2.score()).compareTo(score1);
			}
		});

		for (Contact theContact : contacts) {
			// Contacts without a display name produce no row.
			if (theContact.getDisplayName() != null) {
				ContactResultItem item = new ContactResultItem(theContact.getDisplayName(), theContact);
				// The icon is loaded from the contact's content URI, built from its id.
				item.iconUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, theContact.getId());
				item.iconName = "add_page_contacts";
				item.iconType = Item2.IconType.URI;
				item.hasOriginalIconColours = true;
				item.analyticsEvent = "Add_page_Create_from_contact";
				item.onClickListener = new GalleryItemCustomRow.OnItemClickedListener() {
					@Override
					public void onClick(GalleryActivity galleryActivity) {
						createSubjectFromContact(theContact);
					}
				};
				items.add(item);
			}
		}
		return items;
	}

	protected void createSubjectFromContact(Contact contact) {
		// With a default category the subject is created at once; otherwise the contact id goes
		// through the selector and onActivityResult resolves it again with getContactWithId.
		Category category = getDefaultCategory();
		if (category != null) {
			createSubjectFromContactInCategory(contact, category);
		}
		else {
			// No default category, so ask the user to pick one
			showCategorySelector(SELECT_CATEGORY_FOR_CONTACT, Integer.valueOf(contact.getId()));
		}
	}

	private void createSubjectFromContactInCategory(Contact contact, Category category) {
		ContactCreator contactCreator = new ContactCreator(this);
		Subject createdSubject = contactCreator.createSubjectFromContact(contact, category);

		// Reset flow
		resetSearchField();
		// Clearing the search first leaves search mode, so if the user returns to this screen the
		// normal gallery is shown.
		confirmNewSubject(createdSubject);
	}

	protected List<GalleryItem> galleryItemsFromOrganisationSearchResult(List<OrganisationSearcher.OrganisationSearchResult> organisationResults)
	{
		List<GalleryItem> items = new ArrayList<>(organisationResults.size());

		for (OrganisationSearcher.OrganisationSearchResult theResult : organisationResults) {
			// Results without a feed URL produce no row, since the link needs that URL.
			if(theResult.feedUrl != null) {
				String name = theResult.name;
				if (theResult.isPaidContent) {
					name = getString(R.string.Paid_content) + ": " + name;
				}
				GalleryLink item = new GalleryLink(theResult.feedUrl.toString(), name);
				if (theResult.logoUrl != null) {
					item.iconUri = theResult.logoUrl;
					item.iconType = Item2.IconType.RemoteUri;
				} else {

					// With no logo, the organisation type chooses a bundled drawable; a type other
					// than "church" or "prayer_pack" falls back to the world-mission image.
					if (theResult.organisationType.equalsIgnoreCase("church")) {
						item.iconName = "default_cat_image_my_church";
					} else if (theResult.organisationType.equalsIgnoreCase("prayer_pack")) {
						item.iconName = "default_cat_image_biblical_prayers";
					} else {
						item.iconName = "default_cat_image_world_mission";
					}
					item.iconType = Item2.IconType.Drawable;
					item.hasOriginalIconColours = true;
				}

				items.add(item);
			}
		}

		return items;
	}

	/** Merge all our search results together - organisations and our address book */
	protected List<GalleryItem> mergeAllSearchResults(String searchText) {

		// One slot is kept for the manual-entry row that always comes first.
		int capacity = 1;
		if( mOrganisationResults != null ) {
			capacity += mOrganisationResults.size();
		}
		if( mContactResults != null ) {
			capacity += mContactResults.size();
		}

		// Manually add the search text first
		List<GalleryItem> items = new ArrayList<>(capacity);
		items.add(getManualAddGalleryItem(searchText));

		int startupContactAlways = 0;

		// Address book matches
		if( mContactResults != null ) {
			items.addAll(mContactResults);

			// Let's keep one or two address book results up at the top
			while(startupContactAlways < 2 && startupContactAlways < mContactResults.size()) {
				ContactResultItem contactResult = mContactResults.get(startupContactAlways);
				String searchLabel = contactResult.label.toString().toLowerCase();

				// Stop at the first contact whose name doesn't start with the search text
				boolean overLimit = !searchLabel.startsWith(searchText.toLowerCase());
				Log.v(TAG, "...Checking (Keeping?) '" + searchLabel + "'.startsWith('" + searchText.toLowerCase() + "'? " + overLimit);
				if( overLimit ) {
					break;
				}
				startupContactAlways++;
			}
		}
		Log.v(TAG, "Keeping " + startupContactAlways + " contact(s) before org results");

		// Organisation/"Topic" results
		if( mOrganisationResults != null ) {

			// Include a couple of contacts ahead
			items.addAll(startupContactAlways + 1, mOrganisationResults);
		}

		// Prompt to add contact search if we don't have permission; else we've already done the search.
		if( mContactResults == null && needsContactsOption() ) {
			GalleryItem searchContactsItem = getSearchContactsItem(searchText);
			if( items.size() > 2 ) {
				items.add(2, searchContactsItem);
			}
			else {
				items.add(searchContactsItem);
			}
		}

		return items;
	}

	protected Gallery galleryFromOrganisationSearchResults(String searchText, List<OrganisationSearcher.OrganisationSearchResult> results) {
		// Stores the new organisation rows first so that the merge includes them.
		mOrganisationResults = galleryItemsFromOrganisationSearchResult(results);
		return galleryFromSearchItems(searchText, mergeAllSearchResults(searchText));
	}

	Gallery galleryFromSearchItems(String searchText, List<GalleryItem> items) {
		Gallery gallery = new Gallery(this, null, "");
		gallery.sections = new ArrayList<>(1);
		// The title counts every row, the manual-entry row and any search-contacts prompt
		// included.
		Gallery.GallerySectionWrapper gallerySection = gallerySection(searchResultsTitle(items.size(), searchText), items);
		gallery.sections.add(gallerySection);

		return gallery;
	}

	String searchResultsTitle(int itemCount, String searchText) {

		// The singular string is used only for exactly one row; zero and two or more rows use the
		// plural.
		if (itemCount == 1) {
			return getString(R.string.New_subject_Search_result_singular, itemCount, searchText);
		} else {
			return getString(R.string.New_subject_Search_results, itemCount, searchText);
		}
	}

	Gallery.GallerySectionWrapper gallerySection(String title, List<GalleryItem> items) {
		GallerySection section = new GallerySection(title);
		Gallery.GallerySectionWrapper gallerySection = new Gallery.GallerySectionWrapper();
		gallerySection.section = section;
		gallerySection.sectionItems = items;
		return gallerySection;
	}

	GalleryItem getSearchContactsItem(final String searchText) {
		String manualMessage = getString(R.string.New_subject_Search_contacts, searchText);
		GalleryItemCustomRow item = new GalleryItemCustomRow(manualMessage);
		item.analyticsEvent = "Add_page_Search_contacts";
		item.iconName = "add_page_contacts";
		item.iconType = Item2.IconType.Drawable;
		item.hasOriginalIconColours = true;
		item.onClickListener = new GalleryItemCustomRow.OnItemClickedListener() {
			// what to do when the gallery item is clicked.
			public void onClick(GalleryActivity activity) {
				// Below Android M there is no runtime permission prompt, so tapping does nothing
				// there; needsContactsOption keeps this row away on those versions anyway.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_ID);
				}
			}
		};
		return item;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case CONTACTS_ID: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission granted, so search the contacts now
					EditText searchField = (EditText) findViewById(R.id.new_subject_name_edit);
					// The current id is reused, not raised, so the contact results are accepted
					// for the search already on screen and merged with its organisation rows.
					int searchId = mSearchId.get();
					searchForContactsMatchingText(searchField.getText().toString(), searchId);
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	GalleryItem getManualAddGalleryItem(final String searchText) {

		String manualMessage = getString(R.string.New_subject_Manual_result, searchText);
		GalleryItemCustomRow item = new GalleryItemCustomRow(manualMessage);
		item.analyticsEvent = "Add_page_Manual_entry";
		item.iconName = "gallery_add";
		item.iconType = Item2.IconType.Drawable;
		item.hasOriginalIconColours = true;
		item.onClickListener = new GalleryItemCustomRow.OnItemClickedListener() {
			// what to do when the gallery item is clicked.
			public void onClick(GalleryActivity activity) {
				// Uses the default category when there is one; otherwise confirmManualEntry runs
				// later from onActivityResult with the category that was chosen.
				if (getDefaultCategory() != null) {
					confirmManualEntry(getDefaultCategory().getId());
				} else {
					// No default category, so ask the user to pick one
					showCategorySelector(SELECT_CATEGORY_FOR_MANUAL_ENTRY);
				}
			}
		};

		return item;
	}

	boolean needsContactsOption() {
		// Always false below Android M, so on those versions contacts are searched directly and no
		// prompt row is shown.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
	}

	// Search results describing the different search options available
	Gallery buildBlankSearchResultsGallery(String searchText) {
		// A first gallery shown straight away while the searches run: the manual-entry row, plus
		// the contacts prompt when permission is missing.
		List<GalleryItem> initialResults = new ArrayList<>(1);
		initialResults.add(getManualAddGalleryItem(searchText));

		// Prompt to add contact search if we don't have permission
		if( needsContactsOption() ) {
			initialResults.add(getSearchContactsItem(searchText));
		}

		return galleryFromSearchItems(searchText, initialResults);
	}

	void searchForResults(String searchText) {
		// The new id makes every callback of earlier searches stale before the new searches start.
		int searchId = mSearchId.incrementAndGet();
		mSearchStatus = EnumSearchStatus.kSearchStatusInProgress;

		// An existing results gallery stays on screen while the new searches run, and a blank one
		// is built only on entering search mode.
		if(mSearchResultsGallery == null)
		{
			mSearchResultsGallery = buildBlankSearchResultsGallery(searchText);

			resetAdapter();

		}

		// Search for organisations
		String query = ContentSearcher.tokeniseSearchTerms(searchText);
		// Stored before the search starts so that searchSucceeded can compare against it;
		// organisations get the tokenised query while contacts get the raw text.
		mLastQuery = query;
		searchForOrganisationsMatchingText(searchText, query, searchId);

		// And search for contacts
		if( ! needsContactsOption() ) {
			searchForContactsMatchingText(searchText, searchId);
		}
	}

	/** Loaded contacts */
	List<ContactResultItem> mContactResults;

	/** Contact Gallery Item that knows the Contact */
	static class ContactResultItem extends GalleryItemCustomRow {
		Contact mContact;

		ContactResultItem(String label, Contact contact) {
			super(label);
			mContact = contact;
		}

		Contact getContact() {
			return mContact;
		}
	}

	/**
	 * A linear scan of the current contact rows; it returns null when there are no rows or none
	 * has this id, and the caller then creates nothing.
	 */
	Contact getContactWithId(int id) {

		if(mContactResults == null) {
			return null;
		}
		for (ContactResultItem theContactResult : mContactResults) {
			if (theContactResult.getContact().getId() == id) {
				return theContactResult.getContact();
			}
		}

		return null;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.v("pm", "main activity request "+requestCode+" result:"+resultCode);

		// There's a few different reasons we could be here...
		switch(requestCode){
			case SELECT_CATEGORY_FOR_MANUAL_ENTRY:
				// A null data intent means no category came back, and then nothing is created.
				if(data != null)
				{
					confirmManualEntry(data.getExtras().getLong("cid"));
				}
				break;

			case SELECT_CATEGORY_FOR_CONTACTS:
				if(data != null)
				{
					createFromAddressBook(data.getExtras().getLong("cid"));
				}
				break;

			case SELECT_CATEGORY_FOR_LIST:
				if(data != null)
				{
					enterListOfNames(data.getExtras().getLong("cid"));
				}
				break;

			case CREATE_FROM_LIST_OF_NAMES:
				if(data != null) {
					Bundle results = data.getExtras();
					if (results != null) {
						// One created subject with a known id opens that subject; any other count
						// goes to the list overview for the returned cid.
						if (results.containsKey("count") && results.getInt("count") == 1 && results.containsKey("sid")) {
							long sid = results.getLong("sid");
							showNewSubject(sid);
						} else {
							long cid = results.getLong("cid");
							Log.v("pm", "Create from list categoryId " + cid);
							confirmBulkAddToList(cid);
						}
					}
				}
				break;

			case CREATE_FROM_CONTACTS:
				if(data != null) {
					Bundle results = data.getExtras();
					if (results != null) {
						if (results.containsKey("count") && results.getInt("count") == 1 && results.containsKey("sid")) {
							long sid = results.getLong("sid");
							showNewSubject(sid);
						} else {
							long cid = results.getLong("cid");
							Log.v("pm", "Create from contacts categoryId " + cid);
							confirmBulkAddToList(cid);
						}
					}
				}
				break;

			case SELECT_CATEGORY_FOR_CONTACT:
				if(data != null)
				{
					final Bundle results = data.getExtras();
					final Category categoryForContact = Category.getCategory(results.getLong("cid"));
					// The contact id sent as "pass_data" by showCategorySelector is read back and
					// matched against the current contact rows.
					final Contact originalContact = getContactWithId((Integer)results.getSerializable("pass_data"));

					if(originalContact != null && categoryForContact != null)
					{
						createSubjectFromContactInCategory(originalContact, categoryForContact);
					}
				}
				break;

			default:
				Log.v("pm", "unknown requestCode");
		}
	}
}
