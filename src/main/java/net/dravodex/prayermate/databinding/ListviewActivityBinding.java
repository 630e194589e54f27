/*
 * Binds the listview_activity layout, whose root view is itself a NestedListView. There are no
 * child ids to look up, so bind only checks for null, casts the root, and stores it twice: once as
 * the root and once as the list field.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.util.NestedListView;

public final class ListviewActivityBinding implements ViewBinding {
  @NonNull
  private final NestedListView rootView;

  /**
   * The same object as rootView, kept under a descriptive name for callers.
   */
  @NonNull
  public final NestedListView list;

  private ListviewActivityBinding(@NonNull NestedListView rootView, @NonNull NestedListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public NestedListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listview_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewActivityBinding bind(@NonNull View rootView) {
    // This check replaces the per-id lookups of the other bindings and gives a clear message if a
    // null view reaches bind.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a NestedListView; list and root then reference
    // the same view.
    NestedListView list = (NestedListView) rootView;

    return new ListviewActivityBinding((NestedListView) rootView, list);
  }
}
