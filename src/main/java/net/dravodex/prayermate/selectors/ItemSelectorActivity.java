/*
 * Shared base for list screens where the user picks items and the choice goes back through
 * setResult. onCreate reads the shared extras, may add a header with intro text and
 * select-all/none controls, and then builds a RowsAdapter2 from getItems. Subclasses extend
 * getItems by appending rows after the optional new-item row, and each row carries its own
 * onClick, which onListItemClick calls. Selection storage and result building are left to
 * subclasses through the abstract methods. In multi-select mode a menu is shown whose Done action
 * calls returnSelection.
 */
package net.dravodex.prayermate.selectors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.base.PMListActivity;

public abstract class ItemSelectorActivity extends PMListActivity {
	protected boolean mAllowCreate;
	protected boolean mHideNewNameField;
	protected String mNameForNewItem;
	protected boolean mAllowMultipleSelect;
	
	protected RowsAdapter2 mAdapter;

	static final String TAG = "ItemSelector";

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets the list take focus ahead of its row widgets, and the window pans instead of
		// resizing when the keyboard opens.
		getListView().setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		getListView().setFocusableInTouchMode(true);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			
			boolean hasIntro = extras.containsKey("intro");
			mAllowMultipleSelect = extras.getBoolean("allow_multiple_select", false);

			// The header is added before setListAdapter below. Once a header exists, list
			// positions count it as row 0.
			if (hasIntro || mAllowMultipleSelect) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View header = inflater.inflate(R.layout.cat_selector_intro, null);
				getListView().addHeaderView(header);
				TextView label = (TextView) header.findViewById(R.id.cat_selector_intro_label);
				if (hasIntro)
					label.setText(extras.getString("intro"));
				
				if (mAllowMultipleSelect) {
					View viewAllNone = header.findViewById(R.id.select_all_none_container);
					viewAllNone.setVisibility(View.VISIBLE);
				}
			}

			mAllowCreate = extras.getBoolean("allow_create", true);
			mHideNewNameField = extras.getBoolean("hide_new_name_field", false);
			// The preset name is read only when the name field is hidden; otherwise
			// mNameForNewItem stays null.
			if (mHideNewNameField) mNameForNewItem = extras.getString("new_item_name", null);

			if (mAllowMultipleSelect) {
				// Select-all is on by default. It runs before mAdapter is created, so the
				// selection is filled first and the getItems call below reflects it.
				boolean selectAll = extras.getBoolean("default_select_all", true);
				if (selectAll)
					selectAll();
			}
		}
		mAdapter = new RowsAdapter2(this, getItems());
		setListAdapter(mAdapter);
	}

	@Override
	protected void refreshAdapter() {
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.addAllItems(getItems());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * These take a View so they match the signature used for click handlers named in a layout.
	 */
	public void selectAllItems(View view) {
		selectAll();
	}

	public void selectNoneItems(View view) {
		selectNone();
	}

	abstract void getNewItemName();
	abstract void createAndSelectItemWithName(String name);
	abstract void returnSelection();
	abstract protected void selectAll();
	abstract protected void selectNone();
	
	@Override
	protected boolean hasHomeButton() {
		return false;
	}

	protected String getNewItemCaption() {
		return getString(R.string.Select_category_new_category);
	}
	
	protected ArrayList<Item2> getItems() {
		ArrayList<Item2> items = new ArrayList<Item2>();

		// When creation is allowed, the new-item row is always at index 0, and its subtitle shows
		// the preset name, if any.
		if (mAllowCreate) {
			Item2 newcat = new Item2(
					getNewItemCaption(), 
					items.size(), 
					Item2.EditItemType.Item
				);
			newcat.subtitle = mNameForNewItem;
			newcat.iconName = "pluscircle";
			newcat.iconType = Item2.IconType.Drawable;
			newcat.onClick = new Item2.OnItemClickedListener() {
				@Override
				public void OnClick(int position, View v) {
					// With the name field hidden the item is created straight from the preset
					// name; otherwise the subclass asks for one.
					if (mHideNewNameField) {
						selectNewItem();
					} else {
						getNewItemName();
					}
				}
			};
			items.add(newcat);
		}

		return items;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemid = item.getItemId();

		switch (itemid) {
		case R.id.action_done:
			returnSelection();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
		// Through a list with a header, the header row yields no Item2 here, so the null check
		// below skips it.
		Object o = listview.getAdapter().getItem(position);
		Item2 item = (Item2) o;
		if (item == null || item.onClick == null)
			return;
		item.onClick.OnClick(position, view);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only multi-select screens get the Done menu; single-select screens return on a row tap.
		if (mAllowMultipleSelect) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.edit_details, menu);
		}
		return true;
	}
	
	void selectNewItem() {
		// With no preset name, tapping the new-item row does nothing here.
		if (mNameForNewItem != null) 
			createAndSelectItemWithName(mNameForNewItem);
	}

	protected void showZeroItemsAlert(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// OK only dismisses the dialog and keeps the screen open; Cancel ends the screen with
		// RESULT_CANCELED.
		dialog.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.OK), null).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}

}
