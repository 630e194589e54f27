/*
 * Wraps the warp_main layout, whose root is a DragSortListView and which has no child lookups, so
 * bind only checks for null and casts the root. The list field and getRoot return the same object.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mobeta.android.dslv.DragSortListView;

import net.dravodex.prayermate.R;

public final class WarpMainBinding implements ViewBinding {
  @NonNull
  private final DragSortListView rootView;

  @NonNull
  public final DragSortListView list;

  private WarpMainBinding(@NonNull DragSortListView rootView, @NonNull DragSortListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public DragSortListView getRoot() {
    return rootView;
  }

  @NonNull
  public static WarpMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarpMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.warp_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarpMainBinding bind(@NonNull View rootView) {
    // Rejects a null root explicitly; casting null would succeed and leave both fields null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    DragSortListView list = (DragSortListView) rootView;

    return new WarpMainBinding((DragSortListView) rootView, list);
  }
}
