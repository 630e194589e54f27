/*
 * Binds the item_label_with_switch layout, exposing a checkbox, an icon, a second image and a
 * title under a LinearLayout root. The inflate overloads build the tree and pass it to bind, which
 * resolves the four ids in the order checkBox1, icon, imageView, list_item_entry_title. bind stops
 * at the first missing id and names it in the thrown NullPointerException.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ItemLabelWithSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Resolved first in bind, so a layout missing several ids reports checkBox1 before any other.
   */
  @NonNull
  public final AppCompatCheckBox checkBox1;

  @NonNull
  public final ImageView icon;

  /**
   * Separate from icon; both are ImageViews and are told apart only by their ids.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView listItemEntryTitle;

  private ItemLabelWithSwitchBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox checkBox1, @NonNull ImageView icon, @NonNull ImageView imageView,
      @NonNull TextView listItemEntryTitle) {
    this.rootView = rootView;
    this.checkBox1 = checkBox1;
    this.icon = icon;
    this.imageView = imageView;
    this.listItemEntryTitle = listItemEntryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelWithSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelWithSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_label_with_switch, parent, false);
    // Only reached with attachToParent true, which therefore needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelWithSwitchBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.checkBox1;
      AppCompatCheckBox checkBox1 = ViewBindings.findChildViewById(rootView, id);
      if (checkBox1 == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // A view found under imageView but of a type that is not an ImageView throws
      // ClassCastException at this assignment rather than breaking out.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.list_item_entry_title;
      TextView listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      return new ItemLabelWithSwitchBinding((LinearLayout) rootView, checkBox1, icon, imageView,
          listItemEntryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
