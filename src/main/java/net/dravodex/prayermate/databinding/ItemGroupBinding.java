/*
 * Holds typed references to the views of the item_group layout so callers can reach them without
 * repeated lookups. Either inflate overload builds the view tree and hands it to bind. bind can
 * also be called directly on a tree inflated elsewhere. It looks up each required child by id in a
 * fixed order and passes the results to the private constructor. The root must be a LinearLayout,
 * and it also serves as listItemContainer, so that field and getRoot return the same object. A
 * missing child stops construction with an exception naming the first absent id.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;

public final class ItemGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedImageView iconLeft;

  @NonNull
  public final RoundedImageView iconRight;

  @NonNull
  public final LinearLayout listItemContainer;

  @NonNull
  public final TextView listItemEntrySubtitle;

  @NonNull
  public final TextView listItemEntryTitle;

  @NonNull
  public final FrameLayout roundedImageContainer;

  @NonNull
  public final FrameLayout roundedImageContainer2;

  @NonNull
  public final ImageView solidOutline;

  @NonNull
  public final ImageView solidOutline2;

  @NonNull
  public final LinearLayout subtitleContainer;

  /**
   * Private so that instances come only from bind, which has already checked every reference for
   * null.
   */
  private ItemGroupBinding(@NonNull LinearLayout rootView, @NonNull RoundedImageView iconLeft,
      @NonNull RoundedImageView iconRight, @NonNull LinearLayout listItemContainer,
      @NonNull TextView listItemEntrySubtitle, @NonNull TextView listItemEntryTitle,
      @NonNull FrameLayout roundedImageContainer, @NonNull FrameLayout roundedImageContainer2,
      @NonNull ImageView solidOutline, @NonNull ImageView solidOutline2,
      @NonNull LinearLayout subtitleContainer) {
    this.rootView = rootView;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.listItemContainer = listItemContainer;
    this.listItemEntrySubtitle = listItemEntrySubtitle;
    this.listItemEntryTitle = listItemEntryTitle;
    this.roundedImageContainer = roundedImageContainer;
    this.roundedImageContainer2 = roundedImageContainer2;
    this.solidOutline = solidOutline;
    this.solidOutline2 = solidOutline2;
    this.subtitleContainer = subtitleContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout attributes get no container to build layout params from,
    // and the view is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand below still lets the inflater use a non-null
    // parent for the root's layout params. It also makes the call return the inflated root rather
    // than parent, which is what bind needs.
    View root = inflater.inflate(R.layout.item_group, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here, so a caller that asks to
      // attach must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to the error below.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the id that was not
      // found. For example, if icon_right is absent the error names icon_right, not icon_left.
      id = R.id.icon_left;
      // The generic result is cast to RoundedImageView on assignment, so a view with this id of
      // another type throws ClassCastException instead of breaking out.
      RoundedImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon_right;
      RoundedImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      // No lookup here: the cast throws ClassCastException if the root is not a LinearLayout,
      // before the remaining ids are checked.
      LinearLayout listItemContainer = (LinearLayout) rootView;

      id = R.id.list_item_entry_subtitle;
      TextView listItemEntrySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntrySubtitle == null) {
        break missingId;
      }

      id = R.id.list_item_entry_title;
      TextView listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      id = R.id.rounded_image_container;
      FrameLayout roundedImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (roundedImageContainer == null) {
        break missingId;
      }

      id = R.id.rounded_image_container2;
      FrameLayout roundedImageContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (roundedImageContainer2 == null) {
        break missingId;
      }

      id = R.id.solid_outline;
      ImageView solidOutline = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline == null) {
        break missingId;
      }

      id = R.id.solid_outline2;
      ImageView solidOutline2 = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline2 == null) {
        break missingId;
      }

      id = R.id.subtitle_container;
      LinearLayout subtitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (subtitleContainer == null) {
        break missingId;
      }

      // Reached only once all nine lookups have succeeded.
      return new ItemGroupBinding((LinearLayout) rootView, iconLeft, iconRight, listItemContainer,
          listItemEntrySubtitle, listItemEntryTitle, roundedImageContainer, roundedImageContainer2,
          solidOutline, solidOutline2, subtitleContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
