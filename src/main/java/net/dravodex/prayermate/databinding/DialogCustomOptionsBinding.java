/*
 * Gives typed access to the views of the dialog_custom_options layout: a LinearLayout root and
 * five TextViews. The inflate overloads build the view tree and pass its root to bind. bind finds
 * each child by id before calling the private constructor, so an instance exists only when every
 * view was found.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class DialogCustomOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogHeading;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView optionCancel;

  @NonNull
  public final TextView optionGetInTouch;

  @NonNull
  public final TextView optionSwitchNow;

  private DialogCustomOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogHeading, @NonNull TextView dialogTitle,
      @NonNull TextView optionCancel, @NonNull TextView optionGetInTouch,
      @NonNull TextView optionSwitchNow) {
    this.rootView = rootView;
    this.dialogHeading = dialogHeading;
    this.dialogTitle = dialogTitle;
    this.optionCancel = optionCancel;
    this.optionGetInTouch = optionGetInTouch;
    this.optionSwitchNow = optionSwitchNow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than parent, which is
    // what bind needs, while parent still supplies the root's layout parameters. A true
    // attachToParent needs a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_custom_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the first view not found.
    // Lookups run in field order, so with option_cancel and option_switch_now both absent,
    // option_cancel is reported.
    missingId: {
      id = R.id.dialog_heading;
      TextView dialogHeading = ViewBindings.findChildViewById(rootView, id);
      if (dialogHeading == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.option_cancel;
      TextView optionCancel = ViewBindings.findChildViewById(rootView, id);
      if (optionCancel == null) {
        break missingId;
      }

      id = R.id.option_get_in_touch;
      TextView optionGetInTouch = ViewBindings.findChildViewById(rootView, id);
      if (optionGetInTouch == null) {
        break missingId;
      }

      id = R.id.option_switch_now;
      TextView optionSwitchNow = ViewBindings.findChildViewById(rootView, id);
      if (optionSwitchNow == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with a ClassCastException instead of the
      // missing-id error.
      return new DialogCustomOptionsBinding((LinearLayout) rootView, dialogHeading, dialogTitle,
          optionCancel, optionGetInTouch, optionSwitchNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
