/*
 * Binds the item_label_with_edit layout, giving direct access to an icon, an editable text field
 * and a title inside a LinearLayout root. Callers either inflate through one of the overloads or
 * pass an existing tree to bind. Both paths end in the same ordered lookup of icon, item_edit and
 * list_item_entry_title. The first id that cannot be found is reported in the thrown exception,
 * and no partly filled binding is ever returned.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ItemLabelWithEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Typed as EditText, so if the view under item_edit is a plain TextView, bind throws
   * ClassCastException at the assignment.
   */
  @NonNull
  public final EditText itemEdit;

  @NonNull
  public final TextView listItemEntryTitle;

  private ItemLabelWithEditBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull EditText itemEdit, @NonNull TextView listItemEntryTitle) {
    this.rootView = rootView;
    this.icon = icon;
    this.itemEdit = itemEdit;
    this.listItemEntryTitle = listItemEntryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelWithEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelWithEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_label_with_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelWithEditBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_edit;
      EditText itemEdit = ViewBindings.findChildViewById(rootView, id);
      if (itemEdit == null) {
        break missingId;
      }

      id = R.id.list_item_entry_title;
      TextView listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      // The root cast runs only after all three children were found.
      return new ItemLabelWithEditBinding((LinearLayout) rootView, icon, itemEdit,
          listItemEntryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
