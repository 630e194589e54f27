/*
 * Wraps the activity_edit_card layout, whose root is a LinearLayout, in an object that exposes a
 * debug TextView, a RecyclerView and the root itself under a second name. The inflate methods feed
 * bind, which finds the two children by id and fails with a NullPointerException naming whichever
 * one is absent.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ActivityEditCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView debug;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout subjectfrag;

  private ActivityEditCardBinding(@NonNull LinearLayout rootView, @NonNull TextView debug,
      @NonNull RecyclerView recyclerView, @NonNull LinearLayout subjectfrag) {
    this.rootView = rootView;
    this.debug = debug;
    this.recyclerView = recyclerView;
    this.subjectfrag = subjectfrag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_edit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditCardBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.debug;
      TextView debug = ViewBindings.findChildViewById(rootView, id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // subjectfrag is not searched for; it is the root view itself, so subjectfrag and getRoot()
      // always return the same object, and no missing-id case exists for it.
      LinearLayout subjectfrag = (LinearLayout) rootView;

      // The LinearLayout cast on the root throws ClassCastException if the layout's top view is of
      // another type.
      return new ActivityEditCardBinding((LinearLayout) rootView, debug, recyclerView, subjectfrag);
    }
    // The only ids that can be reported here are debug and recycler_view, the two that are looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
