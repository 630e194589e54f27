/*
 * Exposes the drag_handle image and text label of the list_item_handle_right layout. It uses the
 * same two ids, field types and lookup order as the left-handle binding and differs only in the
 * layout resource it inflates. bind throws naming the first missing id, so either both fields are
 * set or no binding is returned.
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

public final class ListItemHandleRightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView text;

  /**
   * Reached only from bind once both views are found, so neither field is ever null.
   */
  private ListItemHandleRightBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dragHandle, @NonNull TextView text) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemHandleRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemHandleRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the LinearLayout row itself; the parent, if given,
    // only supplies its layout parameters.
    View root = inflater.inflate(R.layout.list_item_handle_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemHandleRightBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      // Assigning id before the lookup means a missing text view is reported as R.id.text even
      // though drag_handle was found.
      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // A root other than LinearLayout fails here with ClassCastException, after the lookups have
      // already succeeded.
      return new ListItemHandleRightBinding((LinearLayout) rootView, dragHandle, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
