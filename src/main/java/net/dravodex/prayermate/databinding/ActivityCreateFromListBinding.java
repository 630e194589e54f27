/*
 * Wraps the activity_create_from_list layout, whose root is a ScrollView, in an object with typed
 * fields for a LinearLayout, two TextViews and a RecyclerView. Both inflate methods end in bind,
 * and bind can also be called on a root inflated elsewhere. bind looks up every view before it
 * builds the object, so a binding that exists holds all four children. A layout missing any of
 * them fails straight away with a NullPointerException that names the id.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ActivityCreateFromListBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout activityCreateFromList;

  @NonNull
  public final TextView createFromListBlurbButton;

  @NonNull
  public final TextView createFromListInstructionsLabel;

  @NonNull
  public final RecyclerView myRecyclerView;

  private ActivityCreateFromListBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout activityCreateFromList, @NonNull TextView createFromListBlurbButton,
      @NonNull TextView createFromListInstructionsLabel, @NonNull RecyclerView myRecyclerView) {
    this.rootView = rootView;
    this.activityCreateFromList = activityCreateFromList;
    this.createFromListBlurbButton = createFromListBlurbButton;
    this.createFromListInstructionsLabel = createFromListInstructionsLabel;
    this.myRecyclerView = myRecyclerView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateFromListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateFromListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, because an attached inflate returns the parent
    // rather than the layout root, and bind would then cast the wrong view; the parent here only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_create_from_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateFromListBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Each lookup sets id before it searches, and the first null jumps past the return to the
    // throw below. When several views are absent, only the first in this order is reported.
    missingId: {
      id = R.id.activity_create_from_list;
      LinearLayout activityCreateFromList = ViewBindings.findChildViewById(rootView, id);
      if (activityCreateFromList == null) {
        break missingId;
      }

      id = R.id.create_from_list_blurb_button;
      TextView createFromListBlurbButton = ViewBindings.findChildViewById(rootView, id);
      if (createFromListBlurbButton == null) {
        break missingId;
      }

      id = R.id.create_from_list_instructions_label;
      TextView createFromListInstructionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (createFromListInstructionsLabel == null) {
        break missingId;
      }

      id = R.id.my_recycler_view;
      RecyclerView myRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (myRecyclerView == null) {
        break missingId;
      }

      return new ActivityCreateFromListBinding((ScrollView) rootView, activityCreateFromList,
          createFromListBlurbButton, createFromListInstructionsLabel, myRecyclerView);
    }
    // getResourceName turns the numeric id into a package:id/entry string, so a missing
    // RecyclerView is reported with a name ending in id/my_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
