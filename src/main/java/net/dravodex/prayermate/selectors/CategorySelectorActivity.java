/*
 * Lets the user pick one or several categories and returns the choice to the caller as an activity
 * result. onCreate reads its own extras, including an initial category to preselect, before the
 * base onCreate builds the list from getItems and may call selectAll. Multi-select state lives in
 * mSelectedCats, which is shared by the row listeners, selectAll, selectNone and getResultsData;
 * null means nothing is selected. In single-select mode a row tap calls selectCategory, which
 * returns one id and finishes. In multi-select mode the Done action calls returnSelection, which
 * returns every selected id.
 */
package net.dravodex.prayermate.selectors;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.settings.ListCreator;

public class CategorySelectorActivity extends ItemSelectorActivity {

	Integer downloadAllPosition;
	boolean mIncludeHidden;
	boolean requireSubjects;
	boolean mDisableGroups;
	Long mOriginalCategoryId;
	Serializable mPassData;

	HashSet<Category> mSelectedCats;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Extras are read before super.onCreate because the base onCreate builds the rows and may
		// call selectAll, and both depend on these fields.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("download_all_position")) {
				downloadAllPosition = extras.getInt("download_all_position");
			}
			if (extras.containsKey("pass_data"))
				mPassData = extras.getSerializable("pass_data");
			if (extras.containsKey("require_subject"))
				requireSubjects = extras.getBoolean("require_subject");
			mIncludeHidden = extras.getBoolean("include_hidden", false);
			// Defaults to true, so shared-list categories are left out unless the caller passes
			// false.
			mDisableGroups = extras.getBoolean("disable_groups", true);
			if (extras.containsKey("initial_cid")) {
				mOriginalCategoryId = extras.getLong("initial_cid");
				Category cat = Category.getCategory(mOriginalCategoryId);
				if (cat != null) setIsCategorySelected(cat, true);
			}
			Log.v("pm", "Original category ID is " + mOriginalCategoryId);
			
		}
		
		String titlestr = getString(R.string.catselect_select_categories);
		if (mAllowMultipleSelect) {
			titlestr = getString(R.string.Select_category_action_Select);
		}
		
		setTitle(titlestr);

		super.onCreate(savedInstanceState);
	}

	private boolean isCategorySelected(Category sub) {
		if (mSelectedCats == null)
			return false;
		return mSelectedCats.contains(sub);
	}

	private void setIsCategorySelected(Category sub, boolean isChecked) {
		if (sub == null)
			return;
		// The set is created lazily, and selectNone resets it to null, so every reader must allow
		// for null.
		if (mSelectedCats == null) {
			mSelectedCats = new HashSet<Category>();
		}
		if (isChecked) {
			mSelectedCats.add(sub);
		} else {
			if (mSelectedCats.contains(sub)) {
				mSelectedCats.remove(sub);
			}
		}
	}

	private void toggleSelected(Category sub) {
		if (isCategorySelected(sub)) {
			setIsCategorySelected(sub, false);
		} else {
			setIsCategorySelected(sub, true);
		}
	}

	@Override
	protected void selectAll() {
		// When the base onCreate calls this, mAdapter does not exist yet and refreshAdapter does
		// nothing; the adapter is then built from the already-filled set.
		List<Category> cats = getAllCategories();
		if (cats != null) {
			for (int i = 0; i < cats.size(); i++) {
				setIsCategorySelected(cats.get(i), true);
			}
			refreshAdapter();
		}
	}

	@Override
	protected void selectNone() {
		mSelectedCats = null;
		refreshAdapter();
	}

	@SuppressWarnings("unchecked")
	List<Category> getAllCategories() {
		List<Category> cats = null;
		// The flags are checked in order: requireSubjects wins over mIncludeHidden, and with
		// neither set only visible categories are listed.
		if (requireSubjects) {
			cats = Category.getVisibleNonEmptyCategories();
		} else if (mIncludeHidden) {
			cats = Category.getCategoriesOrderedByOrderAndCreation();
		} else {
			cats = Category.getVisibleCategories();
		}
		
		if (mDisableGroups) {
			// Shared lists are gathered first and removed after the loop, because removing from
			// the list inside the for-each would fail.
			List<Category> toRemove = new ArrayList<Category>();
			for (Category category : cats) {
				if (category.isSharedList()) {
					toRemove.add(category);
				}
			}
			cats.removeAll(toRemove);
		}
		
		
		return cats;
	}

	@Override
	protected ArrayList<Item2> getItems() {
		ArrayList<Item2> items = super.getItems();

		List<Category> cats = getAllCategories();
		for (int i = 0; i < cats.size(); i++) {
			final Category c = cats.get(i);
			if (c!= null) {
				// The position argument counts rows already added, so when the new-category row is
				// present the first category gets 1.
				final Item2 catitem = new Item2(c.getName(), items.size(), (mAllowMultipleSelect) ? Item2.EditItemType.ItemWithSwitch: Item2.EditItemType.ItemWithLabel);
				catitem.edit = c.getSubjectsLabel();
				if (mAllowMultipleSelect) {
					catitem.value = isCategorySelected(c) ? 1 : 0;
					catitem.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							setIsCategorySelected(c, isChecked);
							catitem.value = (isChecked) ? 1 : 0;
							mAdapter.notifyDataSetChanged();
						}
					};
					// A row tap flips both the set and the shown value, so they stay in step with
					// the switch listener above.
					catitem.onClick = new Item2.OnItemClickedListener() {
						@Override
						public void OnClick(int position, View v) {
							toggleSelected(c);
							catitem.value = (catitem.value == 1) ? 0 : 1;
							mAdapter.notifyDataSetChanged();
						}
					};
				} else {
					catitem.onClick = new OnCategoryItemClickedListener(c);
				}
				items.add(catitem);
			}
		}

		return items;
	}

	/**
	 * Single-select rows keep their category here so a tap can return it through selectCategory.
	 */
	private class OnCategoryItemClickedListener implements Item2.OnItemClickedListener {

		Category mCategory;

		OnCategoryItemClickedListener(Category category) {
			mCategory = category;
		}

		@Override
		public void OnClick(int position, View v) {
			selectCategory(mCategory);
		}

	}

	@Override
	void getNewItemName() {
		// A newly created category is returned at once through selectCategory, even in
		// multi-select mode.
		ListCreator.getNewCategoryName(this, new ListCreator.ListCreatorListener() {
			@Override
			public void onListCreated(Category cat) {
				selectCategory(cat);
			}
		});
	}

	@Override
	public void createAndSelectItemWithName(String name) {
		ListCreator.createCategory(this, name, new ListCreator.ListCreatorListener() {
			@Override
			public void onListCreated(Category cat) {
				selectCategory(cat);
			}
		});
	}

	/**
	 * The result always carries "cid"; in multi-select mode it also carries a one-element "cids"
	 * array, the same key returnSelection uses. The launch values for download position, initial
	 * category and pass-through data are echoed back so the caller can match the result to its
	 * request.
	 */
	void selectCategory(Category category) {
		if (category == null)
			return;
		Log.v("pm", "Category is " + category.getName());
		Bundle bundle = new Bundle();
		bundle.putLong("cid", category.getId());
		if (mAllowMultipleSelect) {
			long[] cids = { category.getId() };
			bundle.putLongArray("cids", cids);
		}
		if (downloadAllPosition != null)
			bundle.putInt("download_all_position", downloadAllPosition);
		if (mOriginalCategoryId != null)
			bundle.putLong("original_cid", mOriginalCategoryId);
		if (mPassData != null)
			bundle.putSerializable("pass_data", mPassData);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	void returnSelection() {
		// With nothing selected the alert's OK button keeps the screen open, while Cancel finishes
		// with RESULT_CANCELED.
		if (mSelectedCats == null || mSelectedCats.size() == 0) {
			showZeroItemsAlert(getString(R.string.categoryselector_select), getString(R.string.categoryselector_selectsomething));
		} else {
			Bundle bundle = getResultsData();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Requires a non-null mSelectedCats, which returnSelection checks first. Categories with a
	 * null id are skipped, so the array can be shorter than the set, and its order follows the
	 * HashSet, not the list.
	 */
	protected Bundle getResultsData() {
		Bundle bundle = new Bundle();
		Iterator<Category> it = mSelectedCats.iterator();
		List<Long> ids = new ArrayList<Long>();
		while (it.hasNext()) {
			Category cat = it.next();
			if (cat != null) {
				if (cat.getId() != null) {
					ids.add(cat.getId());
				}
			}
		}
		long[] cids = new long[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			cids[i] = ids.get(i);
		}
		bundle.putLongArray("cids", cids);
		return bundle;
	}

}
