/*
 * Binds the item_create_from_list_row layout: an EditText and a title TextView under a
 * LinearLayout root. Callers inflate it, optionally into a parent, or hand an existing root to
 * bind. bind finds both children and returns the holder, or throws NullPointerException naming the
 * first missing id.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ItemCreateFromListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText itemEdit;

  @NonNull
  public final TextView listItemEntryTitle;

  private ItemCreateFromListRowBinding(@NonNull LinearLayout rootView, @NonNull EditText itemEdit,
      @NonNull TextView listItemEntryTitle) {
    this.rootView = rootView;
    this.itemEdit = itemEdit;
    this.listItemEntryTitle = listItemEntryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCreateFromListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCreateFromListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attaching happens below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_create_from_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCreateFromListRowBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // item_edit is checked first; if it is present and list_item_entry_title is not, id holds the
    // title's id at the break.
    missingId: {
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

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemCreateFromListRowBinding((LinearLayout) rootView, itemEdit, listItemEntryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
