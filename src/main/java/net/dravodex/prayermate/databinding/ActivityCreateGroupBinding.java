/*
 * Wraps the activity_create_group layout, whose root is a ScrollView, in an object with typed
 * fields for thirteen child views: text fields, labels, images, a button, a RecyclerView and a
 * FrameLayout around a RoundedImageView. Callers get an instance only through inflate or bind, and
 * both paths end in bind. bind resolves all thirteen ids in a fixed order, so a constructed
 * binding has every field set. The first id that cannot be found stops the process with a
 * NullPointerException that names that id. The fields are final and public, so callers read the
 * views directly and no other state is kept.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;

public final class ActivityCreateGroupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout activityCreateFromList;

  @NonNull
  public final Button createGroupButton;

  @NonNull
  public final TextView dataProtectionLabel;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final EditText groupNameField;

  @NonNull
  public final TextView groupNameHeading;

  @NonNull
  public final TextView listItemEntryTitle;

  @NonNull
  public final RecyclerView myRecyclerView;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final EditText profileNameEditor;

  @NonNull
  public final ImageView solidOutline;

  @NonNull
  public final RoundedImageView subjectImage;

  @NonNull
  public final FrameLayout subjectImageContainer;

  private ActivityCreateGroupBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout activityCreateFromList, @NonNull Button createGroupButton,
      @NonNull TextView dataProtectionLabel, @NonNull ImageView editButton,
      @NonNull EditText groupNameField, @NonNull TextView groupNameHeading,
      @NonNull TextView listItemEntryTitle, @NonNull RecyclerView myRecyclerView,
      @NonNull TextView profileName, @NonNull EditText profileNameEditor,
      @NonNull ImageView solidOutline, @NonNull RoundedImageView subjectImage,
      @NonNull FrameLayout subjectImageContainer) {
    this.rootView = rootView;
    this.activityCreateFromList = activityCreateFromList;
    this.createGroupButton = createGroupButton;
    this.dataProtectionLabel = dataProtectionLabel;
    this.editButton = editButton;
    this.groupNameField = groupNameField;
    this.groupNameHeading = groupNameHeading;
    this.listItemEntryTitle = listItemEntryTitle;
    this.myRecyclerView = myRecyclerView;
    this.profileName = profileName;
    this.profileNameEditor = profileNameEditor;
    this.solidOutline = solidOutline;
    this.subjectImage = subjectImage;
    this.subjectImageContainer = subjectImageContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the root comes back detached and without parent layout
    // params, ready to be handed to setContentView or added somewhere by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching so that inflate returns the layout's own root, which
    // bind then casts to ScrollView; the optional parent is used only to work out layout params.
    View root = inflater.inflate(R.layout.activity_create_group, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so a caller asking to attach must supply a non-null
      // parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateGroupBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Thirteen lookups run in the same order as the constructor parameters, and each updates id
    // first. The first null breaks out of the block, so later views are never searched and the
    // error names only that first missing one.
    missingId: {
      // This id name also appears in the create-from-list layout. R.id values are shared by name,
      // and each binding searches only under its own root, so the two do not clash.
      id = R.id.activity_create_from_list;
      LinearLayout activityCreateFromList = ViewBindings.findChildViewById(rootView, id);
      if (activityCreateFromList == null) {
        break missingId;
      }

      id = R.id.create_group_button;
      Button createGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (createGroupButton == null) {
        break missingId;
      }

      id = R.id.data_protection_label;
      TextView dataProtectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (dataProtectionLabel == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.group_name_field;
      EditText groupNameField = ViewBindings.findChildViewById(rootView, id);
      if (groupNameField == null) {
        break missingId;
      }

      id = R.id.group_name_heading;
      TextView groupNameHeading = ViewBindings.findChildViewById(rootView, id);
      if (groupNameHeading == null) {
        break missingId;
      }

      id = R.id.list_item_entry_title;
      TextView listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      id = R.id.my_recycler_view;
      RecyclerView myRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (myRecyclerView == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.profile_name_editor;
      EditText profileNameEditor = ViewBindings.findChildViewById(rootView, id);
      if (profileNameEditor == null) {
        break missingId;
      }

      id = R.id.solid_outline;
      ImageView solidOutline = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline == null) {
        break missingId;
      }

      id = R.id.subject_image;
      // findChildViewById is generic, so the assignment casts the found view to RoundedImageView;
      // a view with this id but another class throws ClassCastException here rather than returning
      // null.
      RoundedImageView subjectImage = ViewBindings.findChildViewById(rootView, id);
      if (subjectImage == null) {
        break missingId;
      }

      id = R.id.subject_image_container;
      FrameLayout subjectImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (subjectImageContainer == null) {
        break missingId;
      }

      // The root cast means a layout whose top view is not a ScrollView throws ClassCastException,
      // even after every child lookup has succeeded.
      return new ActivityCreateGroupBinding((ScrollView) rootView, activityCreateFromList,
          createGroupButton, dataProtectionLabel, editButton, groupNameField, groupNameHeading,
          listItemEntryTitle, myRecyclerView, profileName, profileNameEditor, solidOutline,
          subjectImage, subjectImageContainer);
    }
    // id still holds the value that failed, so the message names that view, for example one ending
    // in id/solid_outline.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
