/*
 * Wraps the activity_flutter_send_message layout's root ConstraintLayout. There are no child
 * fields, so inflating and binding only produce an object whose getRoot() returns that root.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import net.dravodex.prayermate.R;

public final class ActivityFlutterSendMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityFlutterSendMessageBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlutterSendMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlutterSendMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always receives this layout's own root, even when a
    // parent is given.
    View root = inflater.inflate(R.layout.activity_flutter_send_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlutterSendMessageBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException("rootView"); otherwise the ConstraintLayout cast
    // below is the only way bind can fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityFlutterSendMessageBinding((ConstraintLayout) rootView);
  }
}
