/*
 * Lets the user pick one or several subjects from a single category and returns the choice as an
 * activity result. The category and member-related extras are read before the base onCreate, which
 * builds the rows from getItems and may call selectAll. mSelectedSubjects holds the multi-select
 * state shared by the row listeners, selectAll, selectNone and returnSelection. A single pick
 * returns the subject and category ids and passes the shared-list id and member fields back. The
 * new-subject row can create a subject from an entered or preset name. With a hidden name field
 * and no preset name, it returns a result without a subject id.
 */
package net.dravodex.prayermate.selectors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

public class SubjectSelectorActivity extends ItemSelectorActivity {

    Category mCategory;
    protected boolean mExcludesSubjectsWithFirebaseUid = false;
    protected String mMemberName;
    protected String mFirebaseUid;
    protected String mInitialRequest = null;
    protected boolean mDisableFeeds;
    
    HashSet<Subject> mSelectedSubjects;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getLong gives 0 when the key is absent, so the lookup always runs; a missing cid
                // looks up category 0.
                Long cid = extras.getLong("cid");
                if (cid != null) {
                    mCategory = Category.getCategory(cid);
                }
                mFirebaseUid = extras.getString("member_firebase_uid", null);
                mInitialRequest = extras.getString("initial_request", null);
                mMemberName = extras.getString("member_name", null);
                mExcludesSubjectsWithFirebaseUid = extras.getBoolean("exclude_with_firebase_uid", false);
                mDisableFeeds = extras.getBoolean("disable_feeds", false);
            }
        }

        String titlestr = getString(R.string.subselect_select_a_subject);

        setTitle(titlestr);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getNewItemCaption() {
        return getString(R.string.Select_subject_New_subject);
    }

    private boolean isSubjectSelected(Subject sub) {
        if (mSelectedSubjects == null) return false;
        return mSelectedSubjects.contains(sub);
    }
    
    private void setIsSubjectSelected(Subject sub, boolean isChecked) {
        if (sub == null) return;
        if (mSelectedSubjects == null) {
            mSelectedSubjects = new HashSet<Subject>();
        }
        if (isChecked) {
            mSelectedSubjects.add(sub);
        } else {
            if (mSelectedSubjects.contains(sub)) {
                mSelectedSubjects.remove(sub);
            }
        }
    }
    
    private void toggleSelected(Subject sub) {
        if (isSubjectSelected(sub)) {
            setIsSubjectSelected(sub, false);
        } else {
            setIsSubjectSelected(sub, true);
        }
    }

    @Override
    protected void selectAll() {
        // With no category, or one without an id, nothing is selected. Feed subjects are skipped
        // when feeds are disabled, so the disabled rows are never preselected.
        if (mCategory == null || mCategory.getId() == null) return;
        List<Subject> subjects = mCategory.getSubjects();
        if (subjects != null) {
            for (int i = 0; i< subjects.size(); i++) {
                Subject sub = subjects.get(i);
                if (mDisableFeeds && sub.getFeed() != null) continue;
                setIsSubjectSelected(sub, true);
            }
            refreshAdapter();
        }
    }

    @Override
    protected void selectNone() {
        mSelectedSubjects = null;
        refreshAdapter();
    }
    
    @Override
    protected ArrayList<Item2> getItems() {
        ArrayList<Item2> items = super.getItems();

        // Each early return leaves only the optional new-subject row.
        if (mCategory == null || mCategory.getId() == null || mCategory.getSubjects() == null) return items;

        for (int i = 0; i < mCategory.getSubjects().size(); i++) {
            final Subject subject = mCategory.getSubjects().get(i);
            if (subject == null) continue;
            // When exclusion is on, a subject is hidden only if its uid is non-empty; an empty
            // string counts as no uid.
            if (mExcludesSubjectsWithFirebaseUid && subject.getFirebase_uid() != null && subject.getFirebase_uid().length() > 0) continue;
            final Item2 item = new Item2(subject.getName(), items.size(),  (mAllowMultipleSelect) ? Item2.EditItemType.ItemWithSwitch: Item2.EditItemType.Item);
            // Feed subjects stay visible but are disabled when feeds are off; for example,
            // mDisableFeeds true with a non-null feed gives selectable false.
            boolean selectable = !mDisableFeeds || subject.getFeed() == null;
            if (mAllowMultipleSelect) {
                item.value = isSubjectSelected(subject) ? 1 : 0;
                item.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setIsSubjectSelected(subject, isChecked);
                        item.value = (isChecked) ? 1 : 0;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                item.onClick = new Item2.OnItemClickedListener() {
                    @Override
                    public void OnClick(int position, View v) {
                        toggleSelected(subject);
                        item.value = (item.value == 1) ? 0 : 1;
                        mAdapter.notifyDataSetChanged();
                    }
                };
            } else {
                item.onClick = new Item2.OnItemClickedListener() {

                    @Override
                    public void OnClick(int position, View v) {
                        selectSubject(subject);
                    }

                };
            }
            item.isEnabled = selectable;
            items.add(item);
        }

        return items;
    }

    @Override
    void getNewItemName() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.subselect_enter_subject_name));
        
		// Reads the theme's alertDialogTextColor for the input text and falls back to opaque white
		// if it does not resolve.
		int[] attrs = new int[] {R.attr.alertDialogTextColor };
		TypedValue typedValue = new TypedValue();
		int pointer = typedValue.data;
		TypedArray ta = obtainStyledAttributes(pointer, attrs);
		int color = ta.getColor(0, 0xFFFFFFFF);
		// The TypedArray is recycled right after reading, so it must not be used past this point.
		ta.recycle();

        final EditText input = new EditText(this);
        input.setTextColor(color);
        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_TEXT_FLAG_AUTO_CORRECT|InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text is used as the name as is, with no check for empty input.
                createAndSelectItemWithName(input.getText().toString());
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.show();

    }
    
    @Override
    void selectNewItem() {
        // With no preset name, the screen finishes with RESULT_OK but no "sid". It passes back the
        // shared-list id and member fields so the caller can create the subject itself. Otherwise
        // the base class creates the subject from the preset name.
        if (mNameForNewItem == null) {
            Bundle bundle = new Bundle();
            if (mCategory != null && mCategory.isSharedList()) {
                bundle.putString("group_identifier", mCategory.getSharedListId());
            }
            if (mFirebaseUid != null) {
                bundle.putString("member_firebase_uid", mFirebaseUid);
            }
            if (mInitialRequest != null) {
                bundle.putString("initial_request", mInitialRequest);
            }
            if (mMemberName != null) {
                bundle.putString("member_name", mMemberName);
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            
        } else {
            super.selectNewItem();
        }
    }

    void selectSubject(Subject subject) {
        // A subject without an id ends the screen with RESULT_CANCELED; both branches finish.
        if (subject != null && subject.getId() != null) {
            Bundle bundle = new Bundle();
            // The category id comes from the subject itself, not from mCategory.
            bundle.putLong("cid", subject.getCategoryId());
            bundle.putLong("sid", subject.getId());
            if (mAllowMultipleSelect) {
                long[] sids = { subject.getId() };
                bundle.putLongArray("sids", sids);
            }
            if (mCategory != null && mCategory.isSharedList()) {
                bundle.putString("group_identifier", mCategory.getSharedListId());
            }
            if (mFirebaseUid != null) {
                bundle.putString("member_firebase_uid", mFirebaseUid);
            }
            if (mInitialRequest != null) {
                bundle.putString("initial_request", mInitialRequest);
            }
            if (mMemberName != null) {
                bundle.putString("member_name", mMemberName);
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    void createAndSelectItemWithName(String name) {
        if (mCategory != null) {
            // The subject is named, placed last by the category's new ordering, and saved with
            // update before selectSubject, which cancels if the id is still null. With no category
            // nothing happens and the screen stays open.
            Subject subject = Subject.createSubject(this, false);
            subject.setName(name);
            subject.setCategory(mCategory);
            subject.setOrdering(Subject.getNewSubjectOrdering(this, mCategory.getId()));
            subject.update();
            selectSubject(subject);
        }
    }
    
    
    @Override
    void returnSelection() {
        // The empty-selection rule matches the category selector: OK stays on the screen, Cancel
        // ends it.
        if (mSelectedSubjects == null || mSelectedSubjects.size() == 0) {
            showZeroItemsAlert(getString(R.string.subjectselector_select), getString(R.string.subjectselector_selectsomething));
        } else {
            Bundle bundle = new Bundle();
            // Subjects with a null id are skipped, so "sids" can be shorter than the set, and its
            // order follows the HashSet.
            Iterator<Subject> it = mSelectedSubjects.iterator();
            List<Long> ids = new ArrayList<Long>();
            while (it.hasNext()) {
                Subject subj = it.next();
                if (subj != null) {
                    if (subj.getId() != null) {
                        ids.add(subj.getId());
                    }
                }
            }
            long[] sids = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                sids[i] = ids.get(i);
            }
            bundle.putLongArray("sids", sids);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

}
