/*
 * Binds the item_separator layout: a LinearLayout root with left and right ImageViews and subtitle
 * and title TextViews, each found by id. Inflating goes through the three-argument inflate, which
 * inflates without attaching, optionally adds the view to the parent, and calls bind. bind looks
 * up the four children in order, then either returns a holder whose fields are all set or throws
 * naming the first missing id.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class ItemSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconLeft;

  @NonNull
  public final ImageView iconRight;

  @NonNull
  public final TextView listItemEntrySubtitle;

  @NonNull
  public final TextView listItemEntryTitle;

  private ItemSeparatorBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView iconLeft, @NonNull final ImageView iconRight,
      @NonNull final TextView listItemEntrySubtitle, @NonNull final TextView listItemEntryTitle) {
    this.rootView = rootView;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.listItemEntrySubtitle = listItemEntrySubtitle;
    this.listItemEntryTitle = listItemEntryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeparatorBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeparatorBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The attach flag is false so the parent only supplies layout params. A true attachToParent
    // requires a non-null parent for the addView below.
    final View root = inflater.inflate(R.layout.item_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeparatorBinding bind(@NonNull final View rootView) {
    // Breaks out of the block with the id of the first missing view.
    final ImageView iconLeft;
    final ImageView iconRight;
    final TextView listItemEntrySubtitle;
    final TextView listItemEntryTitle;
    int id;
    missingId: {
      // Example: if icon_left and icon_right are found but list_item_entry_subtitle is not, id is
      // left at R.id.list_item_entry_subtitle when the break runs. The title lookup is then never
      // tried.
      id = R.id.icon_left;
      iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon_right;
      iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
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
      // All four children are non-null at this point, which backs the @NonNull fields. The root
      // must be a LinearLayout, or the cast throws ClassCastException.
      return new ItemSeparatorBinding((LinearLayout) rootView, iconLeft, iconRight,
                listItemEntrySubtitle, listItemEntryTitle);
    }
    // id names the failing lookup, and getResourceName turns it into the text of the exception.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
