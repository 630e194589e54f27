/*
 * Binds the explistview_fragment layout, whose root is itself the ExpandableListView, so no child
 * lookups are needed. rootView and expListView hold the same view, and bind only null-checks and
 * casts the root.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.dravodex.prayermate.R;

public final class ExplistviewFragmentBinding implements ViewBinding {
  @NonNull
  private final ExpandableListView rootView;

  @NonNull
  public final ExpandableListView expListView;

  private ExplistviewFragmentBinding(@NonNull ExpandableListView rootView,
      @NonNull ExpandableListView expListView) {
    this.rootView = rootView;
    this.expListView = expListView;
  }

  @Override
  @NonNull
  public ExpandableListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExplistviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExplistviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.explistview_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExplistviewFragmentBinding bind(@NonNull View rootView) {
    // With no lookups that could fail, this explicit check is the only guard against a null
    // argument. Without it, the null would pass through both casts and be stored in the fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails here with a ClassCastException.
    ExpandableListView expListView = (ExpandableListView) rootView;

    return new ExplistviewFragmentBinding((ExpandableListView) rootView, expListView);
  }
}
