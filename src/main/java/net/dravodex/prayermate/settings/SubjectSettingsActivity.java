/*
 * Shows and edits the settings of one prayer subject as a list of rows: a stored subject found
 * through the "sid" extra, or a new one prefilled from the other extras. GetItems builds every row
 * as an Item2 carrying its own click, context-menu and menu-selection callbacks, and the
 * activity's list-click and context-menu overrides dispatch to those callbacks by adapter
 * position. A saved subject (one with an id) is written to the database as soon as a setting
 * changes, while a new subject keeps its category, schedules and attachment paths in memory until
 * the Done action runs createNewSubject. Schedule, auto-archive, contact and details editors are
 * other activities started for a result; onActivityResult applies their answers and then rebuilds
 * the rows through refreshAdapter.
 */
package net.dravodex.prayermate.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.DateSelectorActivity;
import net.dravodex.prayermate.activities.DayOfMonthScheduleActivity;
import net.dravodex.prayermate.activities.DayOfWeekScheduleActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.base.PMListActivity;
import net.dravodex.prayermate.addressbook.ContactsActivity;
import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.remote.ApacheClientRemote;

public class SubjectSettingsActivity extends PMListActivity{


	/**
	 * The subject being edited; onCreate always leaves it non-null, and a null id marks a subject
	 * not yet inserted, which isNewSubject relies on.
	 */
	Subject mSelectedSubject = null;
	/**
	 * The only card this screen edits: the subject's first card, a card created and saved in
	 * onCreate when the subject has none, or a fresh card for a new subject.
	 */
	Card mSelectedCard = null;
	/**
	 * Id of the subject's current category; menu item ids are compared with it to place the check
	 * mark and to ignore a re-selection, and createNewSubject uses it for the ordering.
	 */
	Long mCatId = null;
	Long mSubjId = null;
	/**
	 * Non-null only for a subject that comes from a feed; it switches row labels, menus and
	 * archive wording to unsubscribe behaviour.
	 */
	Feed mFeed = null;
	Uri mOriginalPhoto;
	RowsAdapter2 mAdapter;
	
	/**
	 * Date-list schedule (mode 2); loaded from storage for a saved subject, and for a new subject
	 * held here until createNewSubject writes it.
	 */
	ArrayList<Date> mDates;
	/**
	 * Day-of-month schedule (mode 3), kept and written the same way as mDates.
	 */
	ArrayList<Integer> mDaysOfMonth;
	/**
	 * Value cached by loadContactName; it is returned unchanged when there is no subject.
	 */
	String mLinkedContactName;
	/**
	 * A non-empty path here is attached as a photo after createNewSubject inserts the subject.
	 */
	String mPhotoPathForNewSubject;
	/**
	 * Set by the download thread only when the PDF download succeeds; createNewSubject then
	 * attaches the file to the new card.
	 */
	String mAttachmentPathForNewCard;

	/**
	 * Dialog shown while the PDF downloads and dismissed on the UI thread before the subject is
	 * created.
	 */
	ProgressDialog mProgressDlg = null;
	/**
	 * True when the subject's category exists but is hidden; a category change resets it to false.
	 */
	boolean isArchived;
	/**
	 * Value of the "source" extra; "gallery" makes createNewSubject show a downloaded toast.
	 */
	String mPrayerSource;
	/**
	 * Parsed from the "pdf_url" extra; while non-null, Done downloads the file before creating the
	 * subject.
	 */
	Uri pdfToAttachOnSaveUri;


	/**
	 * Request code for ContactsActivity; its result only triggers a row refresh.
	 */
	static final int LINK_TO_CONTACT = 1;
	

	@Override 
	public void onStart() {
		super.onStart();
	}
	@Override 
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	  /**
	   * Only an unsaved subject asks before leaving, because its edits exist only in memory; a
	   * saved subject has already been written as each setting changed.
	   */
	  public void onBackPressed() {
		  if (isNewSubject()) {
		  
		    new AlertDialog.Builder(this)
		        .setTitle(getString(R.string.subjects_exit_without_saving_prompt))
		        .setMessage(getString(R.string.subjects_exit_are_you_sure_prompt))
		        .setNegativeButton(android.R.string.no, null)
		        .setPositiveButton(android.R.string.yes, new OnClickListener() {

		            public void onClick(DialogInterface arg0, int arg1){
		                // The qualified super call is needed inside the anonymous listener;
		                // calling onBackPressed here would show the same dialog again instead of
		                // closing.
		                SubjectSettingsActivity.super.onBackPressed();
		            }
		        }).create().show();
		  } else {
		    super.onBackPressed();
		  }
		} 
	
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);


		registerForContextMenu(getListView());

		
	    Bundle extras = getIntent().getExtras();
	    
	    
	    // An empty bundle lets every containsKey check below run without null checks.
	    if (extras == null)
	    	extras = new Bundle();
	    
		// If no subject is found for the id, mSelectedSubject stays null and the new-subject
		// branch below runs.
		if (extras.containsKey("sid"))
			mSelectedSubject = Subject.getSubject(this, extras.getLong("sid"));
		
		if (extras.containsKey("source"))
			this.mPrayerSource = extras.getString("source");
		
		if (mSelectedSubject == null) {
		    Category newCategory = null;
			if (extras.containsKey("cid")) {
				mCatId = extras.getLong("cid");
				newCategory = Category.getCategory(mCatId);
			} else {
				// Without a "cid" extra the top category is used; when there is none, the category
				// stays null and mCatId becomes 0.
				newCategory = Category.getTopCategory();
				mCatId = (newCategory != null) ? newCategory.getId() : 0;
			}
			
			mSelectedSubject = new Subject();
			mSelectedSubject.init();
			mSelectedCard = new Card();
			mSelectedCard.init();
			setTitle(this.getString(R.string.New_subject_title));
			mSelectedSubject.setCategory(newCategory);
			mSelectedCard.setSubject(mSelectedSubject);
			// The optional extras prefill the new card's text and markdown flag and the subject's
			// name.
			if (extras.containsKey("detailstext"))
				mSelectedCard.setText(extras.getString("detailstext"));
			if (extras.containsKey("markdown"))
				mSelectedCard.setMarkdown(extras.getBoolean("markdown"));
			if (extras.containsKey("name")) {
				mSelectedSubject.setName(extras.getString("name"));
			}
			if (extras.containsKey("pdf_url")) {
				this.pdfToAttachOnSaveUri = Uri.parse(extras.getString("pdf_url"));
			}
			isArchived = false;
		}
		else {

			// When the subject has no cards, a card is created, linked and saved at once, so later
			// detail edits find a card with an id.
			mSelectedCard = this.mSelectedSubject.getCards().size() > 0 ? this.mSelectedSubject.getCards().get(0) : null; // settings only use the first card

			if (mSelectedCard == null) {
				mSelectedCard = Card.createCard(this);
				mSelectedCard.setSubject(mSelectedSubject);
				mSelectedCard.update();
			}
			
			// A hidden category is what counts as archived here; the archive row in GetItems is
			// left out in that case.
			isArchived = mSelectedSubject.getCategory() != null && !mSelectedSubject.getCategory().getVisible();
			setTitle(mSelectedSubject.getName());
			mCatId = mSelectedSubject.getCategoryId();
			
			mFeed = mSelectedSubject.getFeed();
			
			// The stored schedule lists are loaded so the Schedule row and the schedule editors
			// start from them.
			this.mDaysOfMonth = mSelectedSubject.getDayOfMonthSchedules(this);
			this.mDates = mSelectedSubject.getDateSchedules(this);
		}
		
 
		mAdapter = new RowsAdapter2(this, this.GetItems());
		 
		 setListAdapter(mAdapter);
	}



	  /**
	   * Rebuilds every row from the current state, so labels and the rows shown (Schedule,
	   * Advanced, Archive) follow each change.
	   */
	  protected void refreshAdapter() {
		  mAdapter.clear();
		  mAdapter.addAllItems(this.GetItems());
		  mAdapter.notifyDataSetChanged();
	  }
	  
	  private List<Item2> GetItems() {
		  // Each row's position argument is lst.size() when it is added, which makes it equal to
		  // its adapter index; the click and context-menu dispatchers look rows up by that index.
		  ArrayList<Item2> lst = new ArrayList<Item2>();
		  

		  
		  // The section header carries the help dialog's title, text and icon name.
		  Item2 settings = new Item2(getString(R.string.Subj_settings_Settings), lst.size(), Item2.EditItemType.Seperator);
		       settings.dialogTitle = getString(R.string.Subject_settings_help_title);
		       settings.dialogStr = getString(R.string.Subject_View_Help_Text);
		       settings.dialogIconName = "question";
	              lst.add(settings);
		  
		  Item2 item;
		  lst.add(item = new Item2(getString(R.string.Subj_settings_Category), lst.size(), Item2.EditItemType.ItemWithLabel));		       
		  
		  item.edit = this.mSelectedSubject.getCategory() != null ? this.mSelectedSubject.getCategory().getName() : "";
		  // A category that is a shared list cannot be changed here: the row then gets no
		  // callbacks, and tapping it only logs "unknown".
		  if (this.mSelectedSubject.getCategory() == null || !this.mSelectedSubject.getCategory().isSharedList()) {
			  item.createContextMenu = new OnCreateContextMenuListener() {
	  
			  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		
				menu.setHeaderTitle(getString(R.string.Select_category_title));
		  
				int cntr = 0;
				List<Category> categories = Category.getVisibleCategories();
				for (Category c : categories) {
					// Each menu item id is the category id cast to int, and OnSelected casts it
					// back to long; for example a category with id 7 becomes menu item 7, listed
					// in the order of getVisibleCategories.
					MenuItem itm = menu.add(0, (int)c.getId().longValue(), cntr, c.getName());
					if (c.getId().equals(mCatId))
						itm.setChecked(true);
					cntr++;
				}
				// An exclusive checkable group shows a single check, on the entry whose id matched
				// mCatId.
				menu.setGroupCheckable(0, true, true);
			  }
			  };
			  item.onContextClick = new Item2.ContextItemSelected() {
	  
			  @Override public boolean OnSelected(MenuItem item) {
	              Long newCategoryId = (long)item.getItemId();
			    
			  	// Choosing the current category again changes nothing.
			  	if (!newCategoryId.equals(mCatId)) {
					Log.v("pm", "onContextItemSelected Category selected " + newCategoryId);
					Category newCategory = Category.getCategory(newCategoryId);
			        mCatId = newCategoryId;
					
					mSelectedSubject.setCategory(newCategory);
					// A saved subject is persisted now; a new subject keeps the category in
					// memory, while mCatId already points at it for createNewSubject's ordering.
					updateDatabaseSubjectIfNeeded();
					isArchived = false;
					refreshAdapter();
					MainActivity.invalidateMainSession();
			  	}
				return true;
			  }
			  };
	  
			  item.onClick = new Item2.OnItemClickedListener() {
			  @Override	public void OnClick(int position, View view) {
			  	Log.v("pm","category name show menu");
				// The row opens its own context menu, which comes back through onCreateContextMenu
				// to the createContextMenu set above.
				view.showContextMenu();
			  }
			  };
		  }
		  
		  if (this.mSelectedSubject != null) {
			  lst.add(item = new Item2(getString(R.string.Subj_settings_Link_to_contact), lst.size(), Item2.EditItemType.ItemWithLabel));
			  if (this.mSelectedSubject.getContactId() != null) {
				 // The label is queried from the contacts provider each time the rows are rebuilt.
				 item.edit = loadContactName();
			  }
			  else
				  item.edit = "";
	
			  item.onClick = new Item2.OnItemClickedListener() {
				  @Override	public void OnClick(int position, View view) {
					  // openContactSelector does nothing for an unsaved subject, because
					  // ContactsActivity is given the subject id.
					  openContactSelector();
				  }
			  };
		  }

		    lst.add(settings = new Item2(getString(R.string.Subj_settings_Scheduling), lst.size(), Item2.EditItemType.Seperator));
		    
		    settings.dialogIconName = null;
		    
		  lst.add(item = new Item2(getString(R.string.Subj_settings_Priority), lst.size(), Item2.EditItemType.ItemWithLabel));
		  
		  // The label is looked up by resource name, so each priority value needs its own string;
		  // level 100, for example, reads Subj_settings_Priority_level_100.
		  item.edit = getString(getResources().getIdentifier("Subj_settings_Priority_level_" + this.mSelectedSubject.getPriorityLevel(), "string", getApplication().getPackageName()));
	
		  item.createContextMenu = new OnCreateContextMenuListener() {
		  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				((PrayerMateApplication)getApplication()).analyticsEvent("Choose_priority");

				menu.setHeaderTitle(getString(R.string.Subj_settings_Priority));
			    MenuInflater inflater = getMenuInflater();
			    inflater.inflate(R.menu.priority_level, menu);
			    
			    int level = SubjectSettingsActivity.this.mSelectedSubject.getPriorityLevel();
			    // Maps the level to its position in the priority_level menu, which is not numeric
			    // order: index 0 is level 1, index 1 is level 0, index 2 is level 100 and index 3
			    // is kPriorityEveryTime; any other level leaves nothing checked.
			    switch (level) {
			    case 0:
			    	menu.getItem(1).setChecked(true);
			    	break;
			    case 1:
			    	menu.getItem(0).setChecked(true);
			    	break;
			    case 100:
			    	menu.getItem(2).setChecked(true);
			    	break;
			    case Subject.kPriorityEveryTime:
			    	menu.getItem(3).setChecked(true);
			    	break;
			    }

			  }
		     };
		     
			  item.onContextClick = new Item2.ContextItemSelected() {

			  @Override public boolean OnSelected(MenuItem item) {
				// Handle context menu selection
			    switch (item.getItemId()) {
			        case R.id.priority_level_0:
			        	SubjectSettingsActivity.this.setPriorityLevel(0);
			            return true;
			        case R.id.priority_level_1:
			        	SubjectSettingsActivity.this.setPriorityLevel(1);
			            return true;
			        case R.id.priority_level_100:
			        	SubjectSettingsActivity.this.setPriorityLevel(100);
			            return true;
			        case R.id.priority_level_10000:
			        	SubjectSettingsActivity.this.setPriorityLevel(Subject.kPriorityEveryTime);
			            return true;
			        default:
						break;
			    }
			    return true;
			  }
		
			  };
			  
			  item.onClick = new Item2.OnItemClickedListener() {
			  
			  @Override public void OnClick(int position, View view) {
			    	view.showContextMenu();
			    }
			    };
				  
	
		  lst.add(item = new Item2(getString(R.string.Subj_settings_Scheduling_mode), lst.size(), Item2.EditItemType.ItemWithLabel));
		  // The label is found by resource name from the mode number, as for priority.
		  item.edit = getString(getResources().getIdentifier("scheduling_mode_" + this.mSelectedSubject.getSchedulingMode(), "string", this.getPackageName()));
		   item.createContextMenu = new OnCreateContextMenuListener() {
			  
			  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			
				menu.setHeaderTitle(getString(R.string.subjects_scheduling_choose_mode));
			    MenuInflater inflater = getMenuInflater();
			    inflater.inflate(R.menu.scheduling_mode, menu);
			    
			    // This relies on the scheduling_mode menu listing its entries so that the item at
			    // index N is mode N.
			    menu.getItem(SubjectSettingsActivity.this.mSelectedSubject.getSchedulingMode()).setChecked(true);
			  }
			  };
			  
			  item.onContextClick = new Item2.ContextItemSelected() {
			  
			  @Override public boolean OnSelected(MenuItem item) {
				// Handle context menu selection
			    switch (item.getItemId()) {
			        // Choosing a non-default mode does not set the mode here: the editor is
			        // opened, and the mode changes only when it returns data to onActivityResult.
			        case R.id.scheduling_mode_day_of_week:
			        {
			        	Intent i = new Intent();

			        	Bundle b = new Bundle(); 
			        	
			        	// The weekday mask is passed only when the subject has one.
			        	Integer dayMask = mSelectedSubject.getDayOfTheWeekMask();
			        	if (dayMask != null)
			        		b.putInt("dayOfTheWeek", dayMask);

			        	i.setClass(SubjectSettingsActivity.this,  DayOfWeekScheduleActivity.class);
			        	i.putExtras(b);
			        	startActivityForResult(i, Constants.DAY_OF_WEEK_SCHEDULE);
			            return true;
			           }
			        case R.id.scheduling_mode_day_of_month:
			        {
			        	Intent i = new Intent();

			        	Bundle b = new Bundle(); 
			        	
			        	b.putIntegerArrayList("daysOfMonth", mDaysOfMonth);

			        	i.setClass(SubjectSettingsActivity.this,  DayOfMonthScheduleActivity.class);
			        	i.putExtras(b);
			        	startActivityForResult(i, Constants.DAY_OF_MONTH_SCHEDULE);
			            return true;
			           }
			        case R.id.scheduling_mode_date:
			        {
			        	Intent i = new Intent();

			        	Bundle b = new Bundle(); 
			        	
			        	b.putStringArrayList("dates", DateSelectorActivity.encodeDateStrings(mDates));

			        	i.setClass(SubjectSettingsActivity.this,  DateSelectorActivity.class);
			        	i.putExtras(b);
			        	startActivityForResult(i, Constants.DATE_SCHEDULE);
			            return true;
			           }
			        case R.id.scheduling_mode_default:
		        	{
		        		// Default mode needs no editor: it applies at once, and for a saved
		        		// subject it is persisted and the stored schedule data is cleared.
		        		mSelectedSubject.setSchedulingMode(0);
			      	  if (!isNewSubject()) {
			      		  updateDatabaseSubjectIfNeeded();
			      		  
			      		  mSelectedSubject.clearSubjectScheduleData(SubjectSettingsActivity.this);
			      	  
			      	  }
			      	  refreshAdapter();
		        	}
			            return true;
			        default:
			            return true;
			    }
			  }
			  
			  };
			  
			  item.onClick = new Item2.OnItemClickedListener() {
			  
			  @Override public void OnClick(int position, View view) {
					view.showContextMenu();
			    }
			    };
				  

		  // The Schedule row appears only for a non-default mode and summarises that mode's data.
		  if (this.mSelectedSubject.getSchedulingMode() != 0) {
			  lst.add(item = new Item2(getString(R.string.Subj_settings_Schedule), lst.size(), Item2.EditItemType.ItemWithLabel));
				int mode = mSelectedSubject.getSchedulingMode();
				switch (mode) {
				case 0: item.edit = getString(R.string.Subj_setting_Schedule_Automatic); break;
				case 1:
				{
					item.edit = "";
					// getWeekdays is indexed by Calendar day constants, with slot 0 empty; a mask
					// of 5 sets bits 0 and 2, giving dayNames[1] and dayNames[3], shown as their
					// first two letters, "Su, Tu" in English.
					DateFormatSymbols symbols = new DateFormatSymbols();
					String[] dayNames = symbols.getWeekdays();
					// bit i of the mask is day i + 1 of the week names
					for (int i = 0; i < 7; i++) {
						// In mode 1 the mask must be non-null, since it is unboxed here.
						if ((mSelectedSubject.getDayOfTheWeekMask().intValue() & (1 << i)) > 0) {
							if (item.edit.length() > 0)
								item.edit += ", ";
							String dayName = dayNames[i+1].substring(0, 2);
							item.edit += dayName;
							
						}
					}
				}
				break;
				case 2: {
					
					item.edit = "";
					if (mDates.size() > 0) {
						// Dates are joined with the device's short date format, separated by
						// commas.
						java.text.DateFormat format = android.text.format.DateFormat.getDateFormat(getApplicationContext());
						
						for (Date d : mDates) {
							if (item.edit.length() > 0)
								item.edit += ", ";

						
							item.edit += format.format(d);
						}
					}
					
					break;
				}
				case 3: { // day of month scheduling
					
					item.edit = "";
					// Days are joined as plain numbers; a list of 1 and 15 shows as "1, 15".
					for (int i : mDaysOfMonth) {
						if (item.edit.length() > 0)
							item.edit += ", ";

						item.edit += i;
					}
					
					break;
				}
				}
				
				// Tapping the Schedule row reopens the editor for the current mode, filled with
				// the current values.
				item.onClick = new Item2.OnItemClickedListener() {     
	
				@Override public void OnClick(int position, View view) {
	      	 	Log.v("pm", "schedule");
				int mode = 0; //default automatic
				mode = mSelectedSubject.getSchedulingMode();
				
				Intent i = null;
				Bundle b = null;
				switch (mode) {
				case 1:
						i = new Intent();
						b = new Bundle(); 
						
						{
							Integer dayMask = mSelectedSubject.getDayOfTheWeekMask();
						// Here a missing mask is sent as 0, whereas the mode menu leaves the key
						// out.
						b.putInt("dayOfTheWeek", dayMask == null ? 0 : dayMask.intValue());
						}
						i.setClass(SubjectSettingsActivity.this,  DayOfWeekScheduleActivity.class);
						i.putExtras(b);
						startActivityForResult(i, Constants.DAY_OF_WEEK_SCHEDULE);
						break;
	
				case 2:
					i = new Intent();
					b = new Bundle(); 
					
					// This reads the pending mDates list, which also mirrors the stored schedules
					// of a saved subject.
					b.putStringArrayList("dates", DateSelectorActivity.encodeDateStrings(mDates));
	
					i.setClass(SubjectSettingsActivity.this,  DateSelectorActivity.class);
					i.putExtras(b);
					
					startActivityForResult(i, Constants.DATE_SCHEDULE);
					break;
				case 3: {
	
					i = new Intent();
					b = new Bundle(); 
					
					b.putIntegerArrayList("daysOfMonth", mDaysOfMonth);
	
					i.setClass(SubjectSettingsActivity.this,  DayOfMonthScheduleActivity.class);
					i.putExtras(b);
					
					startActivityForResult(i, Constants.DAY_OF_MONTH_SCHEDULE);
					}
					break;
	
				}
				}
			};
			
		  }
		  
		    lst.add(item = new Item2(getString(R.string.Subj_settings_Auto_archive), lst.size(), Item2.EditItemType.ItemWithLabel));
		   // Shows the auto-archive date in device format, or the "never" string when no date is
		   // set.
		   item.edit = (this.mSelectedSubject != null && this.mSelectedSubject.getAutoArchiveDate() != null) ? 
			   android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(this.mSelectedSubject.getAutoArchiveDate()) : getString(R.string.Subj_settings_Auto_archive_never);

		 item.onClick = new Item2.OnItemClickedListener() {     
	
			@Override public void OnClick(int position, View view) {
				Intent i = new Intent();

				Bundle b = new Bundle(); 
				
				// The current date, possibly none, is passed as a list, together with extras
				// asking DateSelectorActivity for a single selection and the auto-archive menu.
				b.putStringArrayList("dates", DateSelectorActivity.encodeDateString(mSelectedSubject.getAutoArchiveDate()));
				b.putBoolean("isSingleSelect", true);
				b.putInt("menuResource", R.menu.autoarchive_menu);
				i.setClass(SubjectSettingsActivity.this,  DateSelectorActivity.class);
				i.putExtras(b);
				
				startActivityForResult(i, Constants.SET_AUTO_ARCHIVE_DATE); 
				
		  	}
		};
		
	    
		// The feed section appears only for feed subjects, and its website and app rows only when
		// the feed supplies those values.
		if (mFeed != null) {
			lst.add(settings = new Item2(getString(R.string.Subj_settings_Feed_details), lst.size(), Item2.EditItemType.Seperator));

		    lst.add(item = new Item2(getString(R.string.Subj_settings_Feed_name), lst.size(), Item2.EditItemType.ItemWithLabel));
		    item.edit = mFeed.getName();
		    
		    if (mFeed.getHomepage() != null) {
		    	lst.add(item = new Item2(getString(R.string.Subj_settings_Visit_feed_website),lst.size(), Item2.EditItemType.Item));
	
		    	item.onClick =
	  		    new Item2.OnItemClickedListener() { @Override public void OnClick(int position, View view) {visitFeedHomepage();}};
		    }
		    
		    if (mFeed.getAppUrl() != null) {
		    	lst.add(item = new Item2(getString(R.string.Subj_settings_Download_app), lst.size(), Item2.EditItemType.Item));
		    	item.onClick =
	  		    new Item2.OnItemClickedListener() { @Override public void OnClick(int position, View view) {
    	 			Log.v("pm", "Feed download app");

	  		    	downloadFeedApp();}};
		    }
		}
			  
		// Statistics and the later sections need a saved subject.
		if (!isNewSubject()) {
			lst.add(settings = new Item2(getString(R.string.Subj_settings_Statistics), lst.size(), Item2.EditItemType.Seperator));
	
			settings.dialogIconName = null;
	
			lst.add(item = new Item2(getString(R.string.Subj_settings_Created), lst.size(), Item2.EditItemType.ItemWithLabel));
			String dateStr = getString(R.string.Unknown);
			// A missing creation time, or one of 0, is shown as Unknown.
			if (this.mSelectedSubject.getCreated() != null && this.mSelectedSubject.getCreated().getTime() > 0)
				dateStr = android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(this.mSelectedSubject.getCreated());
			item.edit = dateStr;
	
		    lst.add(item = new Item2(getString(R.string.Subj_settings_Times_prayed), lst.size(), Item2.EditItemType.ItemWithLabel));
			// The count and last-prayed date cover all cards of the subject, not only the edited
			// one.
			item.edit = String.valueOf(this.mSelectedSubject.getSeenCountAnyCard());
	
		    lst.add(item = new Item2(getString(R.string.Subj_settings_Last_prayed), lst.size(), Item2.EditItemType.ItemWithLabel));
			item.edit = this.mSelectedSubject.getLastPrayedAnyCard() != null ? android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(this.mSelectedSubject.getLastPrayedAnyCard()) : getString(R.string.Subj_settings_Auto_archive_never);
			
		    lst.add(item = new Item2(getString(R.string.Subj_settings_Last_contacted), lst.size(), Item2.EditItemType.ItemWithLabel));
			item.edit = this.mSelectedSubject.getLastContacted() != null ? android.text.format.DateFormat.getDateFormat(getApplicationContext()).format(this.mSelectedSubject.getLastContacted()) : getString(R.string.Subj_settings_Auto_archive_never);
			
			if (mFeed != null) {
			
			    lst.add(item = new Item2(getString(R.string.Subj_settings_Last_fetched_feed), lst.size(), Item2.EditItemType.ItemWithLabel));
				// Unlike the other rows, the last sync time uses a fixed US-locale pattern with
				// day, short month name, year and 24-hour time.
				item.edit = mFeed.getLastSynced() != null ? new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US).format(mFeed.getLastSynced()) : getString(R.string.Subj_settings_Auto_archive_never);
				
			}

			//Advanced options
			final boolean hasMarkdown = this.canEnableMarkdown();
			// The Advanced section appears only when at least one of its actions applies; both
			// checks return false for feed subjects.
			final boolean hasSplitParagraphs = this.canSplitParagraphs();
			if (hasMarkdown || hasSplitParagraphs) {
				lst.add(settings = new Item2(getString(R.string.Advanced_Subject_settings), lst.size(), Item2.EditItemType.Seperator));
				if (hasMarkdown) {
					lst.add(item = new Item2(getString(R.string.Enable_Markdown), lst.size(), Item2.EditItemType.Item));
					item.onClick =
				    new Item2.OnItemClickedListener() { @Override public void OnClick(int position, View view) {enableMarkdown();}};
				}
				
				if (hasSplitParagraphs) {
					lst.add(item = new Item2(getString(R.string.Split_paragraphs_into_cards), lst.size(), Item2.EditItemType.Item));
					item.onClick =
				    new Item2.OnItemClickedListener() { @Override public void OnClick(int position, View view) {splitParagraphs();}};
				}
			}
			

		    
			Category cat = null;
			if (this.mCatId != null)
			cat = Category.getCategory(this.mCatId);

			// The archive row is offered only when the category is missing or visible, meaning the
			// subject is not archived already.
			if (cat == null || (cat != null && cat.getVisible())) {
				
				lst.add(new Item2("", lst.size(), Item2.EditItemType.Seperator));
				
				String str = getString(R.string.Subj_settings_Archive);
				  
				// A feed subject is unsubscribed rather than archived, so the label changes to
				// match.
				if (this.mFeed != null)	
					str = getString(R.string.Subj_settings_Unsubscribe);
					
				lst.add(item = new Item2(str, lst.size(), Item2.EditItemType.Item));
				item.onClick =
			    new Item2.OnItemClickedListener() { @Override public void OnClick(int position, View view) {
			    confirmArchive();
		  			
				}};
			}
		}
		
	    return lst;
	  }
	  
	  
	  protected void enableMarkdown() {

			((PrayerMateApplication)this.getPrayerMateApplication()).analyticsEvent("Markdown_Enable");

			
			// update all cards on this subject so that the markdown flag is set
		for (Card card : this.mSelectedSubject.getCards()) {
			// Each card is saved as soon as its flag is set.
			card.setMarkdown(true);
			card.update();
		}
		
		// After this, every card has markdown, so canEnableMarkdown returns false and the rebuild
		// drops the Enable Markdown row.
		refreshAdapter();
		  
									
		// RESULT_ENABLED_MARKDOWN reports the markdown change, but the screen stays open, unlike after a split.
		setResult(Constants.RESULT_ENABLED_MARKDOWN);
	    MainActivity.showHelpMessage(this, this.getString(R.string.Markdown_enabled), this.getString(R.string.Markdown_enabled_body));
	}

	  protected boolean canEnableMarkdown() {
		  
		  if (this.mSelectedSubject == null || this.isFeedSubject())
			  return false;
		  
		  // True as soon as any card lacks markdown; a subject with no cards gives false.
		  boolean ret = false;

		  for (Card card : this.mSelectedSubject.getCards())
			  if (!card.getMarkdown())
				  ret = true;
		  return ret;
	  }

		protected boolean canSplitParagraphs() {
			  
			  if (this.mSelectedSubject == null || this.isFeedSubject())
				  return false;
			  // Splitting is offered only for a subject with exactly one card.
			  if (this.mSelectedSubject.getCards().size() != 1)
				  return false;
			  
			  boolean ret = false;
	
			  Card card = this.mSelectedSubject.getCards().get(0);
			  // Paragraphs are separated by a blank line: "A\n\nB" splits into two parts and
			  // qualifies, while "A\nB" gives one part and does not.
			  if (card.getText() != null && card.getText().split("\n\n").length > 1)
				  ret = true;

			  return ret;
		  }
	  
	  protected void splitParagraphs() {

			((PrayerMateApplication)this.getPrayerMateApplication()).analyticsEvent("Split_Paragraphs");

			List<Card> cards = this.mSelectedSubject.getCards();
		  
			// canSplitParagraphs guaranteed a single card before this row was offered, so index 0
			// is that card.
			Card card = cards.get(0);
			if (card == null)
				return;

			// The new cards and the deletion all happen between the start and stop calls on the
			// sync manager.
			this.getSyncManager().startConcatenatingUpdates();

			// use double new line to split
			String[] parts = card.getText().split("\n\n");
			// Each paragraph becomes its own card, at ordering index i, with the original's
			// markdown flag; "A\n\nB\n\nC" yields cards 0, 1 and 2.
			for (int i = 0; i < parts.length; i++){
				String cardText = parts[i];
				Card newCard = Card.createCardForSubject(this, this.mSelectedSubject, i);
				newCard.setText(cardText);
				newCard.setMarkdown(card.getMarkdown());
				newCard.update();
			}
			
			// The original card is deleted only after all the copies exist.
			card.delete();

			this.getSyncManager().stopConcatenatingUpdates();
											
			// RESULT_SPLIT_PARAGRAPHS tells the caller the card list changed. This screen closes because its
			// cached card no longer exists.
			setResult(Constants.RESULT_SPLIT_PARAGRAPHS);
		    this.finish();
		}
			
	
		protected boolean isFeedSubject() {
			return this.mFeed != null;
		}
	
	  
	  String loadContactName() {
		  if (this.mSelectedSubject != null) {
			try {
			  // Selects data rows with a non-empty phone number for the linked contact id; the
			  // returned value is the trimmed number of the first such row.
			  Cursor phones = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL"
					+ " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " <> ''"
					+ " AND " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "= ?",
					new String[] {this.mSelectedSubject.getContactId().toString()}, null);
			  Log.v("Fenix", "Count records " + phones.getCount());
			  if (phones.getCount() > 0) {
				phones.moveToFirst();
				mLinkedContactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (mLinkedContactName != null)
				  mLinkedContactName = mLinkedContactName.trim();
			  } else
				mLinkedContactName = null;
			  phones.close();
			} catch (Exception e) {
			    Log.v("Fenix", "Exception " + e);
				e.printStackTrace();
				mLinkedContactName = null;
			}
		  }
		  return mLinkedContactName;
	  }
	  
	  void openContactSelector() {
			((PrayerMateApplication)this.getApplication()).analyticsEvent("Open_Link_To_Contact");

		  // pass subject id
		  if (this.mSelectedSubject  != null && this.mSelectedSubject.getId() != null) {
	    	Intent i = new Intent();

	    	Bundle b = new Bundle(); 
	    	b.putLong("sid", mSelectedSubject.getId()); 
	    	i.setClass(SubjectSettingsActivity.this,  ContactsActivity.class);
	    	i.putExtras(b);
	    	startActivityForResult(i, LINK_TO_CONTACT);
		  }
	  }
	  
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		    // Inflate the menu items for use in the action bar
		    MenuInflater inflater = getMenuInflater();
		    // The edit_details menu is used for a new subject, feed_settings for a feed subject
		    // and subj_settings otherwise.
		    if (this.isNewSubject())
		    	inflater.inflate(R.menu.edit_details, menu);
		    else if (this.mFeed != null)
		    	inflater.inflate(R.menu.feed_settings, menu);
		    else
		    	inflater.inflate(R.menu.subj_settings, menu);
  
	        // The sync indicators are added to every variant and handed to the status helper.
	        getMenuInflater().inflate(R.menu.sync_indicators, menu);
	        this.getSyncStatusHelper().extractIndicatorsFromMenu(menu);
		    
	        return true;
	  }
	  
	  private void deleteSubject() {
		  Log.v("pm", "subj delete pressed");
		  // A feed subject is unsubscribed with analytics parameters; any other subject is
		  // deleted.
		  if (this.mFeed != null) {
			  Bundle b = this.mFeed.getAnalyticsParams();
			  b.putString("Method", "Subject page");
			  ((PrayerMateApplication)this.getApplication()).analyticsEvent("Unsubscribe_from_feed", this.mFeed.getName(), b);

			  this.mFeed.unsubscribe();
		  }
		  else {
			  Subject.deleteSubject(this, this.mSelectedSubject);
			  this.mSelectedSubject = null;
		  }
		  // Returns RESULT_OK with an empty intent and closes, since the subject no longer
		  // applies.
		  setResult(Activity.RESULT_OK, new Intent());
		  MainActivity.invalidateMainSession();
		  this.finish();
	  }

	  void setPriorityLevel(int level) {
		// The level's string resource is looked up by name only to label the analytics event.
		String priorityLevel = this.getApplicationContext().getString(getResources().getIdentifier("Subj_settings_Priority_level_" + level, "string", getPackageName()));
		 ((PrayerMateApplication)this.getApplication()).analyticsEvent("Set_priority_level", priorityLevel);

		 mSelectedSubject.setPriorityLevel(level);

	      // Persisted only for a saved subject; a new subject keeps the level until
	      // createNewSubject.
	      updateDatabaseSubjectIfNeeded();
		   
			refreshAdapter();
		    MainActivity.invalidateMainSession();
	  }
	  void showSpinner() {
		  mProgressDlg = new ProgressDialog(this);
		  mProgressDlg.setTitle(getString(R.string.subjects_downloading));
		  mProgressDlg.setMessage(getString(R.string.subjects_downloading_attachment));
		  mProgressDlg.show();
	  }
	  
	  /**
	   * Downloads the PDF given as "pdf_url" into the attachment folder, so createNewSubject attaches
	   * it to the new card. A failed download saves the subject without it.
	   */
	  void downloadPDFThenCreateNewSubject() {
		  showSpinner();
		  // The download runs on a worker thread; dismissing the dialog and createNewSubject go
		  // back to the UI thread through runOnUiThread.
		  new Thread(new Runnable() { @Override public void run() {
			  FileAttacher attacher = new FileAttacher(SubjectSettingsActivity.this);
			  // The file gets a unique name inside the storage directory returned by
			  // getImageStorageDir.
			  String path = attacher.getImageStorageDir("PrayerMate") + "/" + attacher.generateUniqueFileName("pdf");
			  try {
				  // The path is recorded only when the download reports success; failing to open
				  // the output file is logged and the subject is then saved without the PDF.
				  if (new ApacheClientRemote().downloadUrlContentToFile(pdfToAttachOnSaveUri.toString(), new FileOutputStream(path)))
					  mAttachmentPathForNewCard = path;
			  } catch (FileNotFoundException e) {
				  Log.v("pm", "Unable to save the PDF: " + e);
			  }
			  runOnUiThread(new Runnable() { @Override public void run() {
				  mProgressDlg.dismiss();
				  createNewSubject();
			  }});
		  }}).start();
	  }

	  void createNewSubject() {
	  	Log.v("pm", "catId:" + mCatId + " subj name:" + mSelectedSubject.getName());
			
		// The new subject is placed after those already in the chosen category.
		Integer idx = Subject.getNewSubjectOrdering(this, mCatId);
		mSelectedSubject.setOrdering(idx);
		mSelectedSubject.addToDatabase();
		// The subject is inserted before the card, and the card is linked again once the subject
		// is stored; the card's update below saves that state.
		mSelectedCard.addToDatabase();
		mSelectedCard.setSubject(mSelectedSubject);
		
		// The date and day-of-month lists are written only after the subject is inserted, for
		// modes 2 and 3; the mode 1 weekday mask was already set on the subject itself.
		switch (mSelectedSubject.getSchedulingMode()) {
		case 2: mSelectedSubject.setDates(this, mDates);
		break;
		case 3: mSelectedSubject.setDaysOfMonth(this, mDaysOfMonth);
		}
		
		
		
		mSelectedSubject.update();
		mSelectedCard.update();
					
		// Attachments are added only after both records exist.
		if (this.mPhotoPathForNewSubject != null && mPhotoPathForNewSubject.length() > 0) {
			mSelectedSubject.addPhotoAttachment(this, mPhotoPathForNewSubject);
		}
		
		if (this.mAttachmentPathForNewCard != null && mAttachmentPathForNewCard.length() > 0) {
			mSelectedCard.addPDFAttachment(this, mAttachmentPathForNewCard);
		}
		
		if (this.mPrayerSource != null && this.mPrayerSource.equals("gallery")) {
			Toast t = Toast.makeText(this, this.getString(R.string.Prayer_view_Downloaded_title), Toast.LENGTH_LONG);
			t.show();
		}
		setResult(RESULT_OK, new Intent());
		this.finish();
		MainActivity.invalidateMainSession();
	  }

	  
	  @Override public boolean onOptionsItemSelected(MenuItem item) {
	  	 // Handle item selection
	  	 switch (item.getItemId()) {
	  	 // Delete and unsubscribe share one confirmation, which picks its wording from mFeed.
	  	 case R.id.action_delete:
	  	 {
	  	     confirmDelete();
	  	     return true;
	  	 }
	  	 case R.id.action_unsubscribe:
	  	 {
		  	     confirmDelete();
		  	     return true;
	  	 }
	  	 
	  	 case R.id.action_email_details:
	  	 {
	  		emailDetails();
	  	 	return true;
	  	 }
	  	 case R.id.action_pray_for_item:
		  	 {
		  		prayForItemNow();
		  	 	return true;
		  	 }
	  	 case R.id.action_done:
	  	 {
		  	 	Log.v("pm", "add subj done pressed");
				String subjName = mSelectedSubject.getName();
				// A new subject needs a non-empty name; with a pending PDF, the download runs
				// first and then creates the subject.
				if (subjName == null || subjName.equals(""))
					Toast.makeText(this, getString(R.string.subjects_add_name_prompt), Toast.LENGTH_SHORT).show();
				else if (this.pdfToAttachOnSaveUri != null)
					downloadPDFThenCreateNewSubject();
				else {
					createNewSubject();
				}
		  	 	return true;
	  	 }
	  	 default:
		  	 return super.onOptionsItemSelected(item);
		  	 
	  	 }
	  }

	void prayForItemNow() {
		Bundle b = new Bundle();
		// Opens MainActivity for just this subject through a one-element id array; this needs a
		// stored subject id.
		b.putLongArray("subject_ids", new long[]{this.mSelectedSubject.getId()});
      	Intent newIntent  = new Intent(this, MainActivity.class);
      	newIntent.setAction(Intent.ACTION_MAIN);
      	newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      	newIntent.putExtras(b);
      	startActivity(newIntent);
	}

	  

	  void emailDetails() {
		  // The email subject is the subject name and the body is the first card's text, offered
		  // through a chooser.
		  final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		  emailIntent.setType("message/rfc822");
		  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSelectedSubject.getName());
		  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.mSelectedCard.getText());
		  startActivity(Intent.createChooser(emailIntent, getString(R.string.subjects_email_details)));
	  }
	  
	  void confirmDelete() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  String title = getString(R.string.Delete_subject_confirm_title);
		  String body = getString(R.string.Delete_subject_confirm_body);
		  String action = getString(R.string.Settings_Delete_category_action);
			
		  if (this.mFeed != null) {
				 title = getString(R.string.Subject_feed_unsubscribe_title);
				 body = getString(R.string.Subject_feed_unsubscribe_body);
				 action = getString(R.string.Subject_feed_unsubscribe_action);
		  }
					  

		  // The dialog cannot be dismissed by tapping outside, so the user must pick either the
		  // action or cancel.
		  builder.setTitle(title)
		    	.setMessage(body)
			  	.setCancelable(false)
			  	.setPositiveButton(action, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int id) {
			  		deleteSubject();
			  	}})    	
			  	.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int id) {
			  		dialog.cancel();
			  	}});
  
		  AlertDialog alert = builder.create();
		  alert.show();

	  }
	  void confirmArchive() {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  String title = getString(R.string.Subject_archive_title);
		  String description = getString(R.string.Subject_archive_body);
		  String action = getString(R.string.Subject_archive_action);
			  
		  // Unlike confirmDelete, this checks the subject's own feed to choose the unsubscribe
		  // wording.
		  if (this.mSelectedSubject != null && this.mSelectedSubject.getFeed() != null) {
				 title = getString(R.string.Subject_feed_unsubscribe_title);
				 description = getString(R.string.Subject_feed_unsubscribe_body);
				 action = getString(R.string.Subject_feed_unsubscribe_action);  
		  }
					  

		  builder.setTitle(title)
		    	.setMessage(description)
			  	.setCancelable(false)
			  	.setPositiveButton(action, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int id) {
			  		archiveSubject();
			  	}})    	
			  	.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int id) {
			  		dialog.cancel();
			  	}});
  
		  AlertDialog alert = builder.create();
		  alert.show();

	  }

	  void archiveSubject() {
		  ((PrayerMateApplication)getApplication()).analyticsEvent("Archive_Subject");
		  // A feed subject is unsubscribed; any other subject is archived.
		  if (mSelectedSubject != null) {
		  	  if (mSelectedSubject.getFeed() != null)
				  mSelectedSubject.getFeed().unsubscribe();
			  else
			      mSelectedSubject.archive(this);
		  }
		  
		  setResult(Activity.RESULT_OK, new Intent());
		  MainActivity.invalidateMainSession();
		  this.finish();
	  }
	  



	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	     Log.v("ps", "onCreateContextMenu");
	     // Only the list view was registered, so menuInfo is always the adapter's; rows without a
	     // createContextMenu get an empty menu.
	     AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
	     Item2 item = mAdapter.getItem(info.position);
	     if (item != null && item.createContextMenu != null) {
		     item.createContextMenu.onCreateContextMenu(menu, v, menuInfo);
	     } else {
	    	 Log.v("pm", "Unknown row");
	     }
	  }
	  

	  
	  @Override
	  public boolean onContextItemSelected(MenuItem item) {

	      AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

	      Log.v("pm", "Info position " + info.position);
	      Item2 itemAtPosition = mAdapter.getItem(info.position);
	      // Every selection is reported as handled, whether or not the row has a handler.
	      if (itemAtPosition != null && itemAtPosition.onContextClick != null)
	    	  return itemAtPosition.onContextClick.OnSelected(item);
	    		  
	      return true;
	  }


	  @Override
	  public void onListItemClick(ListView l, View v, int position, long id) {
	    	Item2 item = mAdapter.getItem(position);
	    	// Rows with no onClick, such as section headers and statistics, only log.
	    	if (item.onClick != null)
	    		item.onClick.OnClick(position, v);
	    	else {
	    		Log.v("pm", "unknown");
	    	}
	  }


		public void visitFeedHomepage() {
			// The homepage row exists only when getHomepage is non-null.
			Feed.visitHomepage(this, Uri.parse(mFeed.getHomepage()), mFeed.getName(), "Feed_Visit_Homepage");
		}

		public void downloadFeedApp() {
  	    	Uri marketUri = Uri.parse(mFeed.getAppUrl());
	    	Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
    		((PrayerMateApplication)this.getApplication()).analyticsEvent("Feed_Download_App", mFeed.getName());

	    	
	    	PackageManager manager = this.getPackageManager();
	    	List<ResolveInfo> infos = manager.queryIntentActivities(marketIntent, 0);
	    	// The app link is opened only when some activity can handle it; otherwise nothing
	    	// visible happens, although the analytics event is still sent.
	    	if (infos.size() > 0) {
	    		startActivity(marketIntent);
	    	
			}
	    
		}
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	
	    	Log.v("pm", "SubjectSettingsActivity request " + requestCode + " result:" + resultCode);

	        switch(requestCode) { 
	          case LINK_TO_CONTACT:
				Log.v("pm", "LINK_TO_CONTACTS result");
		  	    // Rebuilding the rows reloads the contact label from the provider.
		  	    refreshAdapter();
	        	break;
	        // Day of week, date and day of month schedules; SCHEDULING_MODE is handled
	        // the same way.
	        case Constants.DAY_OF_WEEK_SCHEDULE:
	        case Constants.SCHEDULING_MODE:
	        case Constants.DATE_SCHEDULE:
	        case Constants.DAY_OF_MONTH_SCHEDULE:
	    	// Null data means the editor returned nothing, so mode and schedule stay unchanged.
	    	if (data == null)
	        	break;
	    	
			Bundle extras = data.getExtras();
			if (extras.containsKey("priority")) {
				mSelectedSubject.setPriorityLevel(extras.getInt("priority"));
			}

			// Bundle.getInt gives 0 for a missing key, so a result without "schedulingMode"
			// switches the subject to the default mode.
			mSelectedSubject.setSchedulingMode(extras.getInt("schedulingMode"));
			
			  switch (mSelectedSubject.getSchedulingMode()) {
			  case 0: // Non scheduling				
					mSelectedSubject.setSchedulingMode(0);
		      	  if (!isNewSubject()) {
		      		  updateDatabaseSubjectIfNeeded();
		      		  
		      		  mSelectedSubject.clearSubjectScheduleData(this);
		      	  
		      	  }
	
					break;

			  case 1: // day of day of week
					// For a saved subject the new mask is persisted and the stored date and
					// day-of-month schedule data is cleared.
					mSelectedSubject.setDayOfTheWeekMask(extras.getInt("dayOfTheWeek"));
			  
					if (!isNewSubject()) {
			      		  updateDatabaseSubjectIfNeeded();
			      		  
			      		 mSelectedSubject.clearSubjectScheduleData(this);
					}
				break;
				
			  case 2: // date list
					// For a saved subject the list is stored at once through setDates; a new
					// subject keeps it in mDates for createNewSubject.
					mDates = DateSelectorActivity.parseDateStrings(extras.getStringArrayList("dates"));
					if (!isNewSubject()) {
						  mSelectedSubject.setDates(this, mDates);
					}
					
				break;
			  case 3: // day of month list
					mDaysOfMonth = extras.getIntegerArrayList("daysOfMonth");
					if (!isNewSubject()) {
			    	  mSelectedSubject.setDaysOfMonth(this, mDaysOfMonth);
					}
					
				break;

			  }
				refreshAdapter();
			    MainActivity.invalidateMainSession();
			   
	        	break;
            //auto archive settings
	        case Constants.SET_AUTO_ARCHIVE_DATE: {
	        	if (data != null) {
					ArrayList<String> dstrs = data.getExtras().getStringArrayList("dates");
					// An empty or missing list clears the auto-archive date; otherwise the first
					// date is used.
					if (dstrs != null && dstrs.size() > 0) {
						ArrayList<Date> d = DateSelectorActivity.parseDateStrings(dstrs);
						this.mSelectedSubject.setAutoArchiveDate(d.get(0));
					} else
						this.mSelectedSubject.setAutoArchiveDate(null);
					updateDatabaseSubjectIfNeeded();
	        	}
				// The rows are refreshed even when the editor returned no data.
				refreshAdapter();
				break;
	        }
	        case Constants.EDIT_DETAILS: {
				Log.v("pm", "back from edit details");
	        		
				if (data != null) {
					Bundle b = data.getExtras();
					
					// The text comes from the "detailstext" extra; the card is saved only if it
					// already has an id.
					mSelectedCard.setText(b.getString("detailstext"));
					updateDatabaseCardIfNeeded();
					Log.v("pm", "temp details came back as " + mSelectedCard.getText());
					
					refreshAdapter();
				}
	        	break;
	        	
	        }
		      default:
		    	  Log.v("pm", "unknown requestCode");
	      }

	    }
	    
		private boolean isNewSubject() {
			// A subject with no id has never been inserted; this check chooses between writing now
			// and waiting for createNewSubject.
			return mSelectedSubject == null || mSelectedSubject.getId() == null;
		}
		
		private void updateDatabaseSubjectIfNeeded() {
			if (mSelectedSubject != null && !isNewSubject())
				mSelectedSubject.update();
		}
		
		private void updateDatabaseCardIfNeeded() {
			// A new subject's card has no id until createNewSubject inserts it, so edits stay in
			// memory until then.
			if  (mSelectedCard != null && mSelectedCard.getId() != null)
				mSelectedCard.update();
		}
		
}
