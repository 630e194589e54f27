/*
 * Wraps the activity_flutter_group layout, whose root is a ConstraintLayout, and exposes its
 * single FragmentContainerView as a typed field. Both inflate methods end in bind. bind fails with
 * a NullPointerException naming flutter_group_fragment when the container is absent, so a
 * constructed binding always has it set.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ActivityFlutterGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView flutterGroupFragment;

  private ActivityFlutterGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView flutterGroupFragment) {
    this.rootView = rootView;
    this.flutterGroupFragment = flutterGroupFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlutterGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlutterGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching at inflate time keeps the returned view as the ConstraintLayout root that bind
    // casts.
    View root = inflater.inflate(R.layout.activity_flutter_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlutterGroupBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // There is only one lookup, so flutter_group_fragment is the only id that can reach the throw
    // below.
    missingId: {
      id = R.id.flutter_group_fragment;
      FragmentContainerView flutterGroupFragment = ViewBindings.findChildViewById(rootView, id);
      if (flutterGroupFragment == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout with another top view type throws
      // ClassCastException.
      return new ActivityFlutterGroupBinding((ConstraintLayout) rootView, flutterGroupFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
