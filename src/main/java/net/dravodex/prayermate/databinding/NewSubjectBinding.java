/*
 * Holds direct references to the views of the new_subject layout, so callers avoid repeated id
 * lookups. Callers get an instance from one of the inflate overloads, which inflate
 * R.layout.new_subject and pass the root to bind. They can also call bind on a view that was
 * inflated elsewhere. bind resolves each required child id in a fixed order, then either builds
 * the binding or throws an exception naming the first id it could not find. Every field is final
 * and is set once, in the private constructor.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class NewSubjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout createFromAddressBookLabel;

  @NonNull
  public final LinearLayout createFromListLabel;

  @NonNull
  public final LinearLayout galleryFetchFailedSection;

  @NonNull
  public final ImageView galleryItemImage;

  @NonNull
  public final LinearLayout galleryRowItemHolder;

  @NonNull
  public final LinearLayout groupInvitePanel;

  @NonNull
  public final LinearLayout inviteGroupMembers;

  @NonNull
  public final LinearLayout manageGroupMembers;

  @NonNull
  public final AppCompatEditText newSubjectNameEdit;

  @NonNull
  public final LinearLayout quickAddPanel;

  @NonNull
  public final AppCompatButton retryGalleryFetchButton;

  private NewSubjectBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout createFromAddressBookLabel, @NonNull LinearLayout createFromListLabel,
      @NonNull LinearLayout galleryFetchFailedSection, @NonNull ImageView galleryItemImage,
      @NonNull LinearLayout galleryRowItemHolder, @NonNull LinearLayout groupInvitePanel,
      @NonNull LinearLayout inviteGroupMembers, @NonNull LinearLayout manageGroupMembers,
      @NonNull AppCompatEditText newSubjectNameEdit, @NonNull LinearLayout quickAddPanel,
      @NonNull AppCompatButton retryGalleryFetchButton) {
    this.rootView = rootView;
    this.createFromAddressBookLabel = createFromAddressBookLabel;
    this.createFromListLabel = createFromListLabel;
    this.galleryFetchFailedSection = galleryFetchFailedSection;
    this.galleryItemImage = galleryItemImage;
    this.galleryRowItemHolder = galleryRowItemHolder;
    this.groupInvitePanel = groupInvitePanel;
    this.inviteGroupMembers = inviteGroupMembers;
    this.manageGroupMembers = manageGroupMembers;
    this.newSubjectNameEdit = newSubjectNameEdit;
    this.quickAddPanel = quickAddPanel;
    this.retryGalleryFetchButton = retryGalleryFetchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewSubjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters declared on the layout's root element have no
    // parent type to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view afterwards, so bind receives the layout root
    // rather than the parent, which inflate would return when attaching. Passing parent still lets
    // the root's layout parameters be built for that parent's type.
    View root = inflater.inflate(R.layout.new_subject, parent, false);
    if (attachToParent) {
      // Only reached when attaching, so parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewSubjectBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; after a break it still names the view that was
    // absent, which the error message below reports.
    int id;
    // Each lookup breaks out of this labelled block on the first null. Views are therefore checked
    // in this fixed order, only the first missing one is reported, and the constructor runs only
    // when all eleven are found.
    missingId: {
      id = R.id.create_from_address_book_label;
      LinearLayout createFromAddressBookLabel = ViewBindings.findChildViewById(rootView, id);
      if (createFromAddressBookLabel == null) {
        break missingId;
      }

      id = R.id.create_from_list_label;
      LinearLayout createFromListLabel = ViewBindings.findChildViewById(rootView, id);
      if (createFromListLabel == null) {
        break missingId;
      }

      id = R.id.gallery_fetch_failed_section;
      LinearLayout galleryFetchFailedSection = ViewBindings.findChildViewById(rootView, id);
      if (galleryFetchFailedSection == null) {
        break missingId;
      }

      id = R.id.galleryItem_image;
      ImageView galleryItemImage = ViewBindings.findChildViewById(rootView, id);
      if (galleryItemImage == null) {
        break missingId;
      }

      id = R.id.galleryRow_itemHolder;
      LinearLayout galleryRowItemHolder = ViewBindings.findChildViewById(rootView, id);
      if (galleryRowItemHolder == null) {
        break missingId;
      }

      id = R.id.group_invite_panel;
      LinearLayout groupInvitePanel = ViewBindings.findChildViewById(rootView, id);
      if (groupInvitePanel == null) {
        break missingId;
      }

      id = R.id.invite_group_members;
      LinearLayout inviteGroupMembers = ViewBindings.findChildViewById(rootView, id);
      if (inviteGroupMembers == null) {
        break missingId;
      }

      id = R.id.manage_group_members;
      LinearLayout manageGroupMembers = ViewBindings.findChildViewById(rootView, id);
      if (manageGroupMembers == null) {
        break missingId;
      }

      id = R.id.new_subject_name_edit;
      AppCompatEditText newSubjectNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (newSubjectNameEdit == null) {
        break missingId;
      }

      id = R.id.quick_add_panel;
      LinearLayout quickAddPanel = ViewBindings.findChildViewById(rootView, id);
      if (quickAddPanel == null) {
        break missingId;
      }

      id = R.id.retry_gallery_fetch_button;
      AppCompatButton retryGalleryFetchButton = ViewBindings.findChildViewById(rootView, id);
      if (retryGalleryFetchButton == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a root that is not a LinearLayout fails with
      // ClassCastException only once every child id was found.
      return new NewSubjectBinding((LinearLayout) rootView, createFromAddressBookLabel,
          createFromListLabel, galleryFetchFailedSection, galleryItemImage, galleryRowItemHolder,
          groupInvitePanel, inviteGroupMembers, manageGroupMembers, newSubjectNameEdit,
          quickAddPanel, retryGalleryFetchButton);
    }
    // Example: if quick_add_panel is absent, id still equals R.id.quick_add_panel. The message
    // then ends with its full resource name in package:type/entry form, such as
    // net.dravodex.prayermate:id/quick_add_panel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
