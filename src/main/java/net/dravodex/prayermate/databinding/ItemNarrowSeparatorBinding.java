/*
 * Holds the item_narrow_separator layout, a LinearLayout root with no children bound by id.
 * Binding checks the root for null and casts it, and both inflate overloads funnel into bind.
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
public final class ItemNarrowSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemNarrowSeparatorBinding(@NonNull final LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNarrowSeparatorBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNarrowSeparatorBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Passing false keeps the inflater from attaching while still using parent for layout params.
    // A true attachToParent with a null parent fails at addView.
    final View root = inflater.inflate(R.layout.item_narrow_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNarrowSeparatorBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The only requirement on the root is its type; a view that is not a LinearLayout throws
    // ClassCastException.
    return new ItemNarrowSeparatorBinding((LinearLayout) rootView);
  }
}
