/*
 * Wraps the activity_flutter_import layout's root LinearLayout. It binds no child views, so the
 * object carries only the root and getRoot() returns it.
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

public final class ActivityFlutterImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityFlutterImportBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlutterImportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlutterImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_flutter_import, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so parent must be non-null in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlutterImportBinding bind(@NonNull View rootView) {
    // This null check is the whole of the validation, since there are no ids to look up.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout's top view to be a LinearLayout, otherwise ClassCastException.
    return new ActivityFlutterImportBinding((LinearLayout) rootView);
  }
}
