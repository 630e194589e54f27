/*
 * Holds the item_medium_separator layout, a LinearLayout root with no child views looked up by id.
 * Binding therefore only checks the root for null and casts it, and both inflate overloads end in
 * bind.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class ItemMediumSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemMediumSeparatorBinding(@NonNull final LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediumSeparatorBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediumSeparatorBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating without attaching lets the parent's layout params still apply. If attachToParent
    // is true, parent must not be null or addView fails.
    final View root = inflater.inflate(R.layout.item_medium_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediumSeparatorBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any LinearLayout passes; a root of another view type throws ClassCastException here.
    return new ItemMediumSeparatorBinding((LinearLayout) rootView);
  }
}
