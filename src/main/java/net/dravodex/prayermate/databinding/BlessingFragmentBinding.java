/*
 * Gives typed access to the blessing_fragment layout, a ScrollView whose only required child is a
 * TextView. inflate builds the layout detached, optionally adds it to the parent, and passes it to
 * bind. bind returns a binding or throws, naming the missing id.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class BlessingFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView sectionLabel;

  private BlessingFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView sectionLabel) {
    this.rootView = rootView;
    this.sectionLabel = sectionLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BlessingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlessingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the layout root, which is the view bind needs; the
    // parent gets it by addView afterwards.
    View root = inflater.inflate(R.layout.blessing_fragment, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlessingFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      return new BlessingFragmentBinding((ScrollView) rootView, sectionLabel);
    }
    // section_label is the only id tried, so the message always names it when this is reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
