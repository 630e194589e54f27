/*
 * Holds one list in mCategory, loaded from "cid" in onCreate, and builds its settings rows in
 * getItems; each row opens a dialog or starts another screen. Dialog choices are written straight
 * to mCategory and saved with update(), while screens started for a result come back through
 * onActivityResult by request code, or through the pickMedia launcher for the photo picker.
 * Setting a photo takes three steps: pickMedia, then runCropImage, then the CROP_IMAGE result,
 * which hands the saved path to setListPicture. After a change, settingChanged or a direct
 * setResult reports RESULT_OK to the caller, and changes that affect sessions also call
 * MainActivity.invalidateMainSession.
 */
package net.dravodex.prayermate.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import dagger.hilt.android.AndroidEntryPoint;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RowsAdapter2;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.ReorderActivity;
import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.selectors.CategorySelectorActivity;

/**
 * Settings of one list (category), the list counterpart of SubjectSettingsActivity: name, photo
 * or icon, "always pray" (a fixed number of its subjects in every session), auto-shuffle, subject
 * order, moving all subjects elsewhere, and deleting the list with or without keeping its subjects
 * in the archive. Shared lists are left or closed from the list screen, so they are not offered
 * the move and delete rows.
 *
 * Started with "cid"; with "changePhoto" the photo choices open straight away. Saved lists change
 * as each setting is made, and the caller refreshes on any result.
 */
@AndroidEntryPoint
public class CategorySettingsActivity extends Hilt_CategorySettingsActivity {

    private static final String TAG = "CategorySettings";

    /**
     * Request codes: 8 and 2 as ListFragment uses them for reordering and moving all subjects,
     * 14 the crop screen as in SubjectFragment, 49 the icon selector (Constants.CHOOSE_ICON).
     */
    private static final int REORDER = 8;
    private static final int SELECT_CATEGORY_FOR_MOVE_ALL_SUBJECTS = 2;
    private static final int CROP_IMAGE = 14;
    private static final int CHOOSE_ICON = 49;

    /**
     * The "always pray" choices in the order offered. null is off and -1 is all of the list's
     * subjects, as the schedulers read getManualSessionLimit.
     */
    private static final Integer[] SESSION_LIMITS = {null, 1, 2, 3, 5, 10, -1};

    /**
     * Set once in onCreate. Every other method reads it without a null check, which holds because
     * onCreate finishes before any rows are built when no list is found.
     */
    Category mCategory;

    /**
     * Registered as a field initializer because an activity result launcher must be registered
     * before the activity starts. A null uri means nothing was picked, and then nothing happens.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                if (uri != null) {
                    runCropImage(uri);
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // A missing "cid" and an id that finds no list both leave mCategory null, and the check
        // below handles the two cases the same way.
        if (extras != null && extras.containsKey("cid")) {
            mCategory = Category.getCategory(extras.getLong("cid"));
        }
        if (mCategory == null) {
            Log.v(TAG, "No list to show settings for");
            // The return keeps the code below from running getItems and setTitle with a null list.
            finish();
            return;
        }
        setTitle(mCategory.getName());

        mAdapter = new RowsAdapter2(this, getItems());
        setListAdapter(mAdapter);

        // extras cannot be null here, because a non-null mCategory came from its "cid". Checking
        // savedInstanceState means the photo choices open only on first creation and not again
        // when the activity is recreated.
        if (savedInstanceState == null && extras.containsKey("changePhoto")) {
            showPhotoOptions();
        }
    }

    @Override
    protected void refreshAdapter() {
        // The rows are replaced as a whole, so every label is read afresh from mCategory.
        mAdapter.clear();
        mAdapter.addAllItems(getItems());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rows are rebuilt whole after every change, each at the list size when it is added.
     */
    private List<Item2> getItems() {
        ArrayList<Item2> items = new ArrayList<>();
        boolean isSharedList = mCategory.isSharedList();

        items.add(new Item2(getString(R.string.Cat_settings_List_settings), items.size(), Item2.EditItemType.Seperator));

        // Positions follow the add order. The header is 0, rename 1, photo 2, always pray 3, auto
        // shuffle 4 and subject order 5.
        Item2 item = new Item2(getString(R.string.Rename_list), items.size(), Item2.EditItemType.ItemWithLabel);
        item.edit = mCategory.getName();
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                showRenameDialog();
            }
        };
        items.add(item);

        item = new Item2(getString(R.string.Cat_setting_Category_photo), items.size(), Item2.EditItemType.Item);
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                showPhotoOptions();
            }
        };
        items.add(item);

        item = new Item2(getString(R.string.Cat_settings_Always_pray), items.size(), Item2.EditItemType.ItemWithLabel);
        // The label beside the row shows the current limit in the same wording the choices dialog
        // uses.
        item.edit = describeSessionLimit(mCategory.getManualSessionLimit());
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                showSessionLimitChoices();
            }
        };
        items.add(item);

        item = new Item2(getString(R.string.Cat_settings_Auto_shuffle), items.size(), Item2.EditItemType.ItemWithSwitch);
        // A null auto-shuffle value counts as off, so the switch is bound with 1 for on and 0
        // otherwise.
        item.value = (mCategory.getAutoShuffle() != null && mCategory.getAutoShuffle()) ? 1 : 0;
        item.onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This may also fire with the value the switch was bound with; setAutoShuffle
                // ignores that case.
                setAutoShuffle(isChecked);
            }
        };
        items.add(item);

        item = new Item2(getString(R.string.Cat_setting_Change_subject_order), items.size(), Item2.EditItemType.Item);
        item.onClick = new Item2.OnItemClickedListener() {
            @Override
            public void OnClick(int position, View view) {
                Intent intent = new Intent(CategorySettingsActivity.this, ReorderActivity.class);
                intent.putExtra("cid", mCategory.getId());
                // The reorder screen's result only sets this activity's result; see REORDER in
                // onActivityResult.
                startActivityForResult(intent, REORDER);
            }
        };
        items.add(item);

        // For a shared list the rows stop at position 5, six rows in all. Otherwise three more
        // follow: move all at 6, a blank separator at 7 and delete at 8.
        if (!isSharedList) {
            item = new Item2(getString(R.string.Cat_settings_Move_all_subjects), items.size(), Item2.EditItemType.Item);
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    selectCategoryForMoveAllSubjects();
                }
            };
            items.add(item);

            items.add(new Item2("", items.size(), Item2.EditItemType.Seperator));

            item = new Item2(getString(R.string.Cat_settings_Delete_list), items.size(), Item2.EditItemType.Item);
            item.onClick = new Item2.OnItemClickedListener() {
                @Override
                public void OnClick(int position, View view) {
                    confirmDelete();
                }
            };
            items.add(item);
        }
        return items;
    }

    /**
     * Maps a stored limit to its label. null gives the off text, any negative gives the "all"
     * text, and anything else gives its digits, so 5 becomes "5".
     */
    private String describeSessionLimit(Integer limit) {
        if (limit == null) {
            return getString(R.string.Cat_settings_Always_pray_off);
        }
        if (limit < 0) {
            return getString(R.string.Cat_settings_Manual_limit_All);
        }
        return String.valueOf(limit);
    }

    /**
     * Marks the list as changed for the caller.
     */
    private void settingChanged() {
        // The Intent carries no extras. Rebuilding the rows makes labels such as the rename row
        // show the saved value.
        setResult(RESULT_OK, new Intent());
        refreshAdapter();
    }

    private void showRenameDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_text_entry, null, false);
        final EditText input = view.findViewById(R.id.edit_text);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.Rename_list);
        input.setText(mCategory.getName());
        // Puts the cursor after the current name, ready to edit it.
        input.setSelection(input.getText().length());

        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming means a name of only spaces becomes empty and is turned away
                        // like an empty one.
                        String name = input.getText().toString().trim();
                        // An empty name is not saved.
                        if (name.length() > 0) {
                            getPrayerMateApplication().analyticsEvent("Rename_category");
                            mCategory.setName(name);
                            mCategory.update();
                            // The title was set from the old name in onCreate, so it is updated
                            // here as well.
                            setTitle(name);
                            settingChanged();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    private void showSessionLimitChoices() {
        String[] labels = new String[SESSION_LIMITS.length];
        // A stored limit that is not one of the choices leaves none checked.
        int checked = -1;
        // The checked item is found by comparing labels, not values. A stored 3 gives "3" and
        // checks index 3. A stored -4 gives the "all" label and checks index 6, as every negative
        // does. A stored 4 matches no label, so checked stays -1.
        String currentLabel = describeSessionLimit(mCategory.getManualSessionLimit());
        for (int i = 0; i < SESSION_LIMITS.length; i++) {
            labels[i] = describeSessionLimit(SESSION_LIMITS[i]);
            if (labels[i].equals(currentLabel)) {
                checked = i;
            }
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Cat_settings_Always_pray))
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The analytics event records the label that was chosen, not the number.
                        getPrayerMateApplication().analyticsEvent("Set_list_always_pray", labels[which]);
                        mCategory.setManualSessionLimit(SESSION_LIMITS[which]);
                        mCategory.update();
                        // Marks the main session as out of date so that it does not keep using the
                        // old limit.
                        MainActivity.invalidateMainSession();
                        settingChanged();
                        // A single-choice dialog does not close on its own when an item is picked,
                        // so it is dismissed here.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    private void setAutoShuffle(boolean autoShuffle) {
        boolean current = mCategory.getAutoShuffle() != null && mCategory.getAutoShuffle();
        // The switch also reports the value it was bound with, which is no change.
        if (current == autoShuffle) {
            return;
        }
        // The analytics event name tells enabling and disabling apart.
        getPrayerMateApplication().analyticsEvent(autoShuffle ? "Enable_auto_shuffle" : "Disable_auto_shuffle");
        mCategory.setAutoShuffle(autoShuffle);
        mCategory.update();
        MainActivity.invalidateMainSession();
        // Only the result is set and the rows are not rebuilt, since the switch already shows the
        // new value.
        setResult(RESULT_OK, new Intent());
    }

    /**
     * Delete is offered only when the list has a photo or icon.
     */
    private void showPhotoOptions() {
        final boolean hasPhoto = mCategory.hasAttachedPhoto();
        ArrayList<String> choices = new ArrayList<>();
        if (hasPhoto) {
            choices.add(getString(R.string.subjects_delete_image));
        }
        choices.add(getString(R.string.choose_photo));
        choices.add(getString(R.string.Add_list_photo_Choice_icon));

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Cat_setting_Category_photo))
                .setItems(choices.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a photo the delete choice is missing, so the index is shifted to
                        // keep the cases fixed. With a photo, which 0, 1 and 2 mean delete, pick
                        // and icon. Without one, which 0 becomes choice 1 (pick) and which 1
                        // becomes 2 (icon, the default case).
                        int choice = hasPhoto ? which : which + 1;
                        switch (choice) {
                            case 0:
                                removePhoto();
                                break;
                            case 1:
                                pickMedia.launch(new PickVisualMediaRequest.Builder()
                                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                        .build());
                                break;
                            default:
                                // The icon selector's choice comes back as "icon_name" under
                                // CHOOSE_ICON.
                                startActivityForResult(new Intent(CategorySettingsActivity.this, IconSelectorActivity.class), CHOOSE_ICON);
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    private void removePhoto() {
        // Removes the attachments through a FileAttacher, then rebuilds the rows so the photo row
        // reflects the change.
        mCategory.removePhotoAttachments(this, new FileAttacher(this));
        settingChanged();
    }

    /**
     * The crop screen squares the picked image and saves it as a new PNG, as for subject photos.
     */
    private void runCropImage(Uri contentUri) {
        // The save path, the storage directory plus a generated PNG name, is fixed before the crop
        // screen starts. The crop screen returns it as "image-path".
        FileAttacher fileAttacher = new FileAttacher(this);
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", contentUri);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("circleCrop", false);
        intent.putExtra("image-save-path",
                fileAttacher.getImageStorageDir("PrayerMate") + "/" + fileAttacher.generateUniqueFileName("png"));
        startActivityForResult(intent, CROP_IMAGE);
    }

    /**
     * The new picture replaces the old one, so the list shows it first.
     */
    private void setListPicture(String photoPath, String iconName) {
        mCategory.removePhotoAttachments(this, new FileAttacher(this));
        // Each caller passes exactly one of the two: the crop result gives a path and the icon
        // result gives a name.
        if (photoPath != null) {
            mCategory.addPhotoAttachment(photoPath);
        } else {
            mCategory.addIconAttachment(iconName);
        }
        mCategory.update();
        settingChanged();
    }

    private void selectCategoryForMoveAllSubjects() {
        Bundle extras = new Bundle();
        // The selector opens on this list. The chosen list's id comes back as "cid" under
        // SELECT_CATEGORY_FOR_MOVE_ALL_SUBJECTS.
        extras.putBoolean("allow_create", true);
        extras.putBoolean("disable_groups", true);
        extras.putLong("initial_cid", mCategory.getId());
        Intent intent = new Intent(this, CategorySelectorActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, SELECT_CATEGORY_FOR_MOVE_ALL_SUBJECTS);
    }

    private void moveAllSubjects(Category newCategory) {
        // The loop walks a copy, so it does not depend on the list's own subject collection while
        // each subject is moved out and saved.
        for (Subject subject : new ArrayList<>(mCategory.getSubjects())) {
            subject.setCategory(newCategory);
            subject.update();
        }
        // Both lists drop their cached subjects, so each one reloads them with the new membership.
        mCategory.resetSubjects();
        newCategory.resetSubjects();
        MainActivity.invalidateMainSession();
        settingChanged();
    }

    /**
     * The prompt depends on the subject count, as in ListFragment. A list with subjects may also
     * be deleted while its subjects go to the archive.
     */
    private void confirmDelete() {
        // A null or empty list gets the no-subjects prompt and one subject gets the single prompt.
        // Four subjects, for example, get the general prompt with the name and the count 4.
        List<Subject> subjects = mCategory.getSubjects();
        String message;
        if (subjects == null || subjects.size() == 0) {
            message = getString(R.string.category_fling_delete_prompt_no_subjects, mCategory.getName());
        } else if (subjects.size() == 1) {
            message = getString(R.string.category_fling_delete_prompt_one_subject, mCategory.getName());
        } else {
            message = getString(R.string.category_fling_delete_prompt, mCategory.getName(), subjects.size());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Settings_Delete_category_confirmation_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.Settings_Delete_category_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteList(false);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);
        // The archive button appears only when there are subjects to archive.
        if (subjects != null && subjects.size() > 0) {
            builder.setNeutralButton(getString(R.string.Cat_settings_Delete_and_archive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteList(true);
                }
            });
        }
        builder.create().show();
    }

    /**
     * With archiveSubjects the subjects are moved to the archive first, so only the list goes.
     */
    private void deleteList(boolean archiveSubjects) {
        getPrayerMateApplication().analyticsEvent(archiveSubjects ? "Delete_list_and_archive" : "Delete_list");
        if (archiveSubjects) {
            // Each subject is archived and saved one at a time from a copy of the list. The cache
            // is then reset before the list itself is deleted.
            for (Subject subject : new ArrayList<>(mCategory.getSubjects())) {
                subject.archive(this);
                subject.update();
            }
            mCategory.resetSubjects();
        }
        // The activity closes straight after, because the list it shows no longer exists.
        Category.deleteCategory(this, mCategory);
        MainActivity.invalidateMainSession();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CROP_IMAGE:
                if (resultCode == RESULT_OK && data != null && data.getStringExtra("image-path") != null) {
                    getPrayerMateApplication().analyticsEvent("Set_list_photo");
                    // The returned file path is turned into a file URI string, and that string is
                    // what is stored as the list's photo.
                    setListPicture(Uri.fromFile(new File(data.getStringExtra("image-path"))).toString(), null);
                }
                break;
            case CHOOSE_ICON:
                if (resultCode == RESULT_OK && data != null && data.getStringExtra("icon_name") != null) {
                    getPrayerMateApplication().analyticsEvent("Set_list_icon");
                    setListPicture(null, data.getStringExtra("icon_name"));
                }
                break;
            case SELECT_CATEGORY_FOR_MOVE_ALL_SUBJECTS:
                if (resultCode == RESULT_OK && data != null) {
                    // When "cid" is absent, -1 is used, and the null check below ignores any id
                    // that finds no list.
                    Category newCategory = Category.getCategory(data.getLongExtra("cid", -1));
                    // The ids are Long objects, so they are compared with equals. Picking the same
                    // list again moves nothing.
                    if (newCategory != null && !newCategory.getId().equals(mCategory.getId())) {
                        moveAllSubjects(newCategory);
                    }
                }
                break;
            case REORDER:
                // Reordering changes the session order; the caller refreshes on any result.
                setResult(RESULT_OK, new Intent());
                break;
            default:
                break;
        }
    }
}
