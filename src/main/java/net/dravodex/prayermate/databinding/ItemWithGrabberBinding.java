/*
 * Binds the item_with_grabber layout: a LinearLayout root holding a drag handle ImageView, left
 * and right ImageViews, and subtitle and title TextViews, all found by id. The inflate overloads
 * inflate without attaching, add the root to the parent on request, and pass it to bind. bind
 * checks the five children in order and returns a holder only when all are present; otherwise it
 * throws naming the first missing id.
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
public final class ItemWithGrabberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView iconLeft;

  @NonNull
  public final ImageView iconRight;

  @NonNull
  public final TextView listItemEntrySubtitle;

  @NonNull
  public final TextView listItemEntryTitle;

  private ItemWithGrabberBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView dragHandle, @NonNull final ImageView iconLeft,
      @NonNull final ImageView iconRight, @NonNull final TextView listItemEntrySubtitle,
      @NonNull final TextView listItemEntryTitle) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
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
  public static ItemWithGrabberBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWithGrabberBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false lets the parent supply layout params without attaching. The add is done below
    // only when asked, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.item_with_grabber, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWithGrabberBinding bind(@NonNull final View rootView) {
    // Breaks out of the block with the id of the first missing view.
    final ImageView dragHandle;
    final ImageView iconLeft;
    final ImageView iconRight;
    final TextView listItemEntrySubtitle;
    final TextView listItemEntryTitle;
    int id;
    missingId: {
      // Lookups run drag_handle, icon_left, icon_right, subtitle, then title. Example: if
      // drag_handle is missing, the block breaks at once with id set to R.id.drag_handle, even if
      // later children are also missing.
      id = R.id.drag_handle;
      dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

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
      // Reaching this line means all five children were found. The root must still be a
      // LinearLayout, or the cast throws ClassCastException.
      return new ItemWithGrabberBinding((LinearLayout) rootView, dragHandle, iconLeft, iconRight,
                listItemEntrySubtitle, listItemEntryTitle);
    }
    // id is the lookup that failed, converted by getResourceName into the name shown in the
    // exception.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
