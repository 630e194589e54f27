/*
 * Gives typed access to the views of the set_alarm layout: a LinearLayout root holding a Button,
 * seven ToggleButtons, a TextView and a TimePicker. inflate builds the tree and passes it to bind.
 * bind looks up all ten children by ID, casts the root and returns an instance, or throws
 * NullPointerException naming the first missing ID.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class SetAlarmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSet;

  @NonNull
  public final ToggleButton buttonDayFriday;

  @NonNull
  public final ToggleButton buttonDayMonday;

  @NonNull
  public final ToggleButton buttonDaySaturday;

  @NonNull
  public final ToggleButton buttonDaySunday;

  @NonNull
  public final ToggleButton buttonDayThursday;

  @NonNull
  public final ToggleButton buttonDayTuesday;

  @NonNull
  public final ToggleButton buttonDayWednesday;

  @NonNull
  public final TextView dayTitle;

  @NonNull
  public final TimePicker timePicker1;

  /**
   * Private, reached only from bind. The seven ToggleButton parameters share one type, so their
   * order here and at the call in bind must stay in step: a swap compiles but wires the wrong day.
   */
  private SetAlarmBinding(@NonNull LinearLayout rootView, @NonNull Button btnSet,
      @NonNull ToggleButton buttonDayFriday, @NonNull ToggleButton buttonDayMonday,
      @NonNull ToggleButton buttonDaySaturday, @NonNull ToggleButton buttonDaySunday,
      @NonNull ToggleButton buttonDayThursday, @NonNull ToggleButton buttonDayTuesday,
      @NonNull ToggleButton buttonDayWednesday, @NonNull TextView dayTitle,
      @NonNull TimePicker timePicker1) {
    this.rootView = rootView;
    this.btnSet = btnSet;
    this.buttonDayFriday = buttonDayFriday;
    this.buttonDayMonday = buttonDayMonday;
    this.buttonDaySaturday = buttonDaySaturday;
    this.buttonDaySunday = buttonDaySunday;
    this.buttonDayThursday = buttonDayThursday;
    this.buttonDayTuesday = buttonDayTuesday;
    this.buttonDayWednesday = buttonDayWednesday;
    this.dayTitle = dayTitle;
    this.timePicker1 = timePicker1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root is left unattached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; addView does it only when asked, and that needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.set_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetAlarmBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it names the ID that was missing.
    int id;
    missingId: {
      id = R.id.btnSet;
      // Looks below rootView; a view with this ID but not a Button throws ClassCastException here.
      Button btnSet = ViewBindings.findChildViewById(rootView, id);
      if (btnSet == null) {
        break missingId;
      }

      // Checks run in this listed order, Friday before Monday. With several days missing, the one
      // reported is the first in this sequence, not the first weekday.
      id = R.id.button_day_friday;
      ToggleButton buttonDayFriday = ViewBindings.findChildViewById(rootView, id);
      if (buttonDayFriday == null) {
        break missingId;
      }

      id = R.id.button_day_monday;
      ToggleButton buttonDayMonday = ViewBindings.findChildViewById(rootView, id);
      if (buttonDayMonday == null) {
        break missingId;
      }

      id = R.id.button_day_saturday;
      ToggleButton buttonDaySaturday = ViewBindings.findChildViewById(rootView, id);
      if (buttonDaySaturday == null) {
        break missingId;
      }

      id = R.id.button_day_sunday;
      ToggleButton buttonDaySunday = ViewBindings.findChildViewById(rootView, id);
      if (buttonDaySunday == null) {
        break missingId;
      }

      id = R.id.button_day_thursday;
      ToggleButton buttonDayThursday = ViewBindings.findChildViewById(rootView, id);
      if (buttonDayThursday == null) {
        break missingId;
      }

      id = R.id.button_day_tuesday;
      ToggleButton buttonDayTuesday = ViewBindings.findChildViewById(rootView, id);
      if (buttonDayTuesday == null) {
        break missingId;
      }

      id = R.id.button_day_wednesday;
      ToggleButton buttonDayWednesday = ViewBindings.findChildViewById(rootView, id);
      if (buttonDayWednesday == null) {
        break missingId;
      }

      id = R.id.day_title;
      TextView dayTitle = ViewBindings.findChildViewById(rootView, id);
      if (dayTitle == null) {
        break missingId;
      }

      id = R.id.timePicker1;
      TimePicker timePicker1 = ViewBindings.findChildViewById(rootView, id);
      if (timePicker1 == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a non-LinearLayout root is only noticed once
      // every child has been found.
      return new SetAlarmBinding((LinearLayout) rootView, btnSet, buttonDayFriday, buttonDayMonday,
          buttonDaySaturday, buttonDaySunday, buttonDayThursday, buttonDayTuesday, buttonDayWednesday,
          dayTitle, timePicker1);
    }
    // Example: if only timePicker1 is missing, the nine earlier checks pass and id is
    // R.id.timePicker1 at the break. The message then ends in id/timePicker1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
