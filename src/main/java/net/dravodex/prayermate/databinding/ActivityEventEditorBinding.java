/*
 * Wraps the activity_event_editor layout, whose root is a ScrollView, in an object with typed
 * fields for a heading, a LinearLayout, a checkbox, a text field, a TimePicker and the root
 * ScrollView again. The inflate methods create the view tree and pass it to bind. bind resolves
 * the five children by id, and the first one that is missing raises a NullPointerException naming
 * it. A completed binding always has every field set.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ActivityEventEditorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView addEventHeading;

  @NonNull
  public final LinearLayout calendarFragment;

  @NonNull
  public final AppCompatCheckBox eventReminder;

  @NonNull
  public final AppCompatEditText eventTitle;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TimePicker timePicker1;

  private ActivityEventEditorBinding(@NonNull ScrollView rootView,
      @NonNull TextView addEventHeading, @NonNull LinearLayout calendarFragment,
      @NonNull AppCompatCheckBox eventReminder, @NonNull AppCompatEditText eventTitle,
      @NonNull ScrollView scrollView, @NonNull TimePicker timePicker1) {
    this.rootView = rootView;
    this.addEventHeading = addEventHeading;
    this.calendarFragment = calendarFragment;
    this.eventReminder = eventReminder;
    this.eventTitle = eventTitle;
    this.scrollView = scrollView;
    this.timePicker1 = timePicker1;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below rather than by the inflater, so the value passed to bind is
    // the ScrollView root and not the parent.
    View root = inflater.inflate(R.layout.activity_event_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventEditorBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Lookups follow constructor order: heading, calendar_fragment, event_reminder and
    // event_title, then the root assignment, then timePicker1. A missing view stops the sequence
    // at its own step.
    missingId: {
      id = R.id.add_event_heading;
      TextView addEventHeading = ViewBindings.findChildViewById(rootView, id);
      if (addEventHeading == null) {
        break missingId;
      }

      id = R.id.calendar_fragment;
      LinearLayout calendarFragment = ViewBindings.findChildViewById(rootView, id);
      if (calendarFragment == null) {
        break missingId;
      }

      id = R.id.event_reminder;
      AppCompatCheckBox eventReminder = ViewBindings.findChildViewById(rootView, id);
      if (eventReminder == null) {
        break missingId;
      }

      id = R.id.event_title;
      AppCompatEditText eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      // scrollView is the root itself, not a child found by id, so it can never be missing. id
      // keeps the event_title value here, and the next step overwrites it before the timePicker1
      // check.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.timePicker1;
      TimePicker timePicker1 = ViewBindings.findChildViewById(rootView, id);
      if (timePicker1 == null) {
        break missingId;
      }

      // rootView is passed twice, once as the binding's root and once as the scrollView field, so
      // both references point at the same ScrollView.
      return new ActivityEventEditorBinding((ScrollView) rootView, addEventHeading, calendarFragment,
          eventReminder, eventTitle, scrollView, timePicker1);
    }
    // Only the five ids searched above can appear in this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
