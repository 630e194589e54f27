/*
 * Binds the item_label_with_rounded_image layout, which places a rounded image with an outline
 * next to a title and subtitle. Inflation goes through bind, which resolves five children in a
 * fixed order. bind assigns the root itself to listItemContainer, so the binding has six public
 * view fields but runs only five lookups. The root must be a LinearLayout, and the first missing
 * id is reported by name in a NullPointerException.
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

public final class ItemLabelWithRoundedImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedImageView iconLeft;

  /**
   * Same object as rootView, so changes made through either reference affect one view.
   */
  @NonNull
  public final LinearLayout listItemContainer;

  @NonNull
  public final TextView listItemEntrySubtitle;

  @NonNull
  public final TextView listItemEntryTitle;

  @NonNull
  public final FrameLayout roundedImageContainer;

  @NonNull
  public final ImageView solidOutline;

  /**
   * Private; only bind calls it, after every lookup has returned non-null.
   */
  private ItemLabelWithRoundedImageBinding(@NonNull LinearLayout rootView,
      @NonNull RoundedImageView iconLeft, @NonNull LinearLayout listItemContainer,
      @NonNull TextView listItemEntrySubtitle, @NonNull TextView listItemEntryTitle,
      @NonNull FrameLayout roundedImageContainer, @NonNull ImageView solidOutline) {
    this.rootView = rootView;
    this.iconLeft = iconLeft;
    this.listItemContainer = listItemContainer;
    this.listItemEntrySubtitle = listItemEntrySubtitle;
    this.listItemEntryTitle = listItemEntryTitle;
    this.roundedImageContainer = roundedImageContainer;
    this.solidOutline = solidOutline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelWithRoundedImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelWithRoundedImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the call return the inflated root, which bind casts; with true it would return
    // parent instead.
    View root = inflater.inflate(R.layout.item_label_with_rounded_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelWithRoundedImageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.icon_left;
      RoundedImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      // No lookup: the container is the root. If the root is another type, this cast throws
      // ClassCastException before the subtitle, title, container and outline are checked.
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

      id = R.id.solid_outline;
      ImageView solidOutline = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline == null) {
        break missingId;
      }

      // rootView is cast a second time here; the earlier cast on the same object has already
      // succeeded.
      return new ItemLabelWithRoundedImageBinding((LinearLayout) rootView, iconLeft,
          listItemContainer, listItemEntrySubtitle, listItemEntryTitle, roundedImageContainer,
          solidOutline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
