/*
 * Binds the item_contact layout, whose root is itself a CheckedTextView, so bind does no child
 * lookup. bind checks the root for null, casts it and stores it twice, as the root and as txtName.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.dravodex.prayermate.R;

public final class ItemContactBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView txtName;

  private ItemContactBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView txtName) {
    this.rootView = rootView;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactBinding bind(@NonNull View rootView) {
    // A null root is rejected here, since there is no id lookup to fail on; the exception message
    // is just "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // txtName and rootView are the same object, so changes through either affect the one view. A
    // root that is not a CheckedTextView throws ClassCastException.
    CheckedTextView txtName = (CheckedTextView) rootView;

    return new ItemContactBinding((CheckedTextView) rootView, txtName);
  }
}
