/*
 * Gives typed access to the date_selector layout, a LinearLayout whose only required child is
 * another LinearLayout. inflate builds the layout detached, optionally adds it to the parent, and
 * passes it to bind. bind returns a binding or throws, naming the missing id.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class DateSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id below the root, so it is a different view from rootView.
   */
  @NonNull
  public final LinearLayout calendarFragment;

  private DateSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout calendarFragment) {
    this.rootView = rootView;
    this.calendarFragment = calendarFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects; the parent
    // gets it through addView.
    View root = inflater.inflate(R.layout.date_selector, parent, false);
    if (attachToParent) {
      // With attachToParent true and parent null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateSelectorBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      id = R.id.calendar_fragment;
      LinearLayout calendarFragment = ViewBindings.findChildViewById(rootView, id);
      if (calendarFragment == null) {
        break missingId;
      }

      return new DateSelectorBinding((LinearLayout) rootView, calendarFragment);
    }
    // calendar_fragment is the only id tried, so the message always names it when this line is
    // reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
