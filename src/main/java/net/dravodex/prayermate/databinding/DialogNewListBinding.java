/*
 * Gives typed access to the dialog_new_list layout: its LinearLayout root, a TextView and an
 * EditText. inflate creates the tree from the layout, and bind resolves both children by id. bind
 * throws before construction if either child is absent, so neither field is ever null.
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

public final class DialogNewListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final EditText editCategoryTitle;

  private DialogNewListBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogTitle,
      @NonNull EditText editCategoryTitle) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.editCategoryTitle = editCategoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps root as the layout's root view rather than parent. Attaching, when
    // asked, is a separate addView on parent, which then must not be null.
    View root = inflater.inflate(R.layout.dialog_new_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dialog_title;
      // findChildViewById searches the views beneath rootView, not rootView itself.
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.edit_category_title;
      EditText editCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (editCategoryTitle == null) {
        break missingId;
      }

      return new DialogNewListBinding((LinearLayout) rootView, dialogTitle, editCategoryTitle);
    }
    // The name reported is the full resource name of whichever id was assigned last. For example,
    // it is the edit_category_title id when the TextView was found but the EditText was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
