/*
 * Binds the item_upcoming_item layout, a LinearLayout root with seven children looked up by id.
 * Those children are three ImageViews, a RoundedImageView, two TextViews and a FrameLayout
 * container. The inflate overloads inflate without attaching, optionally add the root to the
 * parent, and then call bind. bind walks the ids in a fixed order and stops at the first missing
 * one, so a returned holder always has all seven fields set.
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

@SuppressWarnings("all")
public final class ItemUpcomingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * The field is typed as RoundedImageView, so bind requires the view under icon_left to be that
   * class. A view of another type with the same id fails with ClassCastException when the lookup
   * result is assigned.
   */
  @NonNull
  public final RoundedImageView iconLeft;

  @NonNull
  public final ImageView itemIconInfo;

  @NonNull
  public final TextView listItemEntrySubtitle;

  @NonNull
  public final TextView listItemEntryTitle;

  @NonNull
  public final FrameLayout roundedImageContainer;

  @NonNull
  public final ImageView solidOutline;

  private ItemUpcomingItemBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView icon, @NonNull final RoundedImageView iconLeft,
      @NonNull final ImageView itemIconInfo, @NonNull final TextView listItemEntrySubtitle,
      @NonNull final TextView listItemEntryTitle, @NonNull final FrameLayout roundedImageContainer,
      @NonNull final ImageView solidOutline) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconLeft = iconLeft;
    this.itemIconInfo = itemIconInfo;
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
  public static ItemUpcomingItemBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpcomingItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Attach is always false here so the parent only contributes layout params. A true
    // attachToParent with a null parent fails at addView.
    final View root = inflater.inflate(R.layout.item_upcoming_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpcomingItemBinding bind(@NonNull final View rootView) {
    // Breaks out of the block with the id of the first missing view.
    final ImageView icon;
    final RoundedImageView iconLeft;
    final ImageView itemIconInfo;
    final TextView listItemEntrySubtitle;
    final TextView listItemEntryTitle;
    final FrameLayout roundedImageContainer;
    final ImageView solidOutline;
    int id;
    missingId: {
      // Lookup order is icon, icon_left, item_icon_info, subtitle, title, rounded_image_container,
      // solid_outline. Example: if only item_icon_info is absent, the first two lookups succeed,
      // the third breaks with id set to R.id.item_icon_info, and the last four are skipped.
      id = R.id.icon;
      icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_left;
      iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.item_icon_info;
      itemIconInfo = ViewBindings.findChildViewById(rootView, id);
      if (itemIconInfo == null) {
        break missingId;
      }

      id = R.id.list_item_entry_subtitle;
      listItemEntrySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntrySubtitle == null) {
        break missingId;
      }

      id = R.id.list_item_entry_title;
      listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      id = R.id.rounded_image_container;
      // The container is assigned to a FrameLayout, so the view under rounded_image_container must
      // be one.
      roundedImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (roundedImageContainer == null) {
        break missingId;
      }

      id = R.id.solid_outline;
      solidOutline = ViewBindings.findChildViewById(rootView, id);
      if (solidOutline == null) {
        break missingId;
      }
      // All seven children are non-null here, and the root cast demands a LinearLayout.
      return new ItemUpcomingItemBinding((LinearLayout) rootView, icon, iconLeft, itemIconInfo,
                listItemEntrySubtitle, listItemEntryTitle, roundedImageContainer,
                solidOutline);
    }
    // id holds whichever lookup broke the block, and getResourceName supplies its
    // package:type/entry form for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
