/*
 * Wraps the list_item_handle_left layout, whose LinearLayout root holds a drag_handle image and a
 * text label, and exposes both as fields. inflate builds the row and passes it to bind. bind
 * checks drag_handle first and text second, and throws naming the first one missing, so a returned
 * binding always has both views set.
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

public final class ListItemHandleLeftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView text;

  /**
   * Called only from bind, after both lookups have returned non-null views.
   */
  private ListItemHandleLeftBinding(@NonNull LinearLayout rootView, @NonNull ImageView dragHandle,
      @NonNull TextView text) {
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
  public static ListItemHandleLeftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemHandleLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because the row is added to it explicitly
    // right after inflation.
    View root = inflater.inflate(R.layout.list_item_handle_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemHandleLeftBinding bind(@NonNull View rootView) {
    int id;
    // If drag_handle is missing, the block is left with id still equal to R.id.drag_handle, so the
    // message names that id and not text.
    missingId: {
      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; any other root type fails this cast.
      return new ListItemHandleLeftBinding((LinearLayout) rootView, dragHandle, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
