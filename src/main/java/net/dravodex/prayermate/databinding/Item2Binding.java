/*
 * Binds the item2 layout: an ImageView and a section TextView inside a LinearLayout root. inflate
 * builds the view and hands its root to bind, which finds both children or throws
 * NullPointerException carrying the resource name of the first one missing.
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

public final class Item2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView listItemEntrySection;

  private Item2Binding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView listItemEntrySection) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.listItemEntrySection = listItemEntrySection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Item2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Item2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used for layout params only; the new view is added to it below when
    // attachToParent is set, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Item2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // imageView is checked before list_item_entry_section, so if both are missing only
    // R.id.imageView is named.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.list_item_entry_section;
      TextView listItemEntrySection = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntrySection == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new Item2Binding((LinearLayout) rootView, imageView, listItemEntrySection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
