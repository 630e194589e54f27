/*
 * Binds the new_session_fragment layout: a RelativeLayout root holding two TextViews and a
 * TintableImageButton. inflate builds the layout, optionally attaches it, and calls bind. bind
 * resolves back_to_start_label, new_session_button and section_label in that order and throws on
 * the first missing one. Every field of a returned binding is therefore non-null.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.TintableImageButton;

/**
 * Fields are final and point into the single view tree passed to bind.
 */
public final class NewSessionFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView backToStartLabel;

  @NonNull
  public final TintableImageButton newSessionButton;

  @NonNull
  public final TextView sectionLabel;

  /**
   * Both TextView parameters share a type, so callers must keep backToStartLabel and sectionLabel
   * in the stated order.
   */
  private NewSessionFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView backToStartLabel, @NonNull TintableImageButton newSessionButton,
      @NonNull TextView sectionLabel) {
    this.rootView = rootView;
    this.backToStartLabel = backToStartLabel;
    this.newSessionButton = newSessionButton;
    this.sectionLabel = sectionLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewSessionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewSessionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the RelativeLayout as the returned root; attaching happens explicitly
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.new_session_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewSessionFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_to_start_label;
      TextView backToStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (backToStartLabel == null) {
        break missingId;
      }

      id = R.id.new_session_button;
      // The TintableImageButton type here must match the view declared in the layout under
      // new_session_button.
      TintableImageButton newSessionButton = ViewBindings.findChildViewById(rootView, id);
      if (newSessionButton == null) {
        break missingId;
      }

      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout with a different outer view fails here
      // even after every lookup succeeds.
      return new NewSessionFragmentBinding((RelativeLayout) rootView, backToStartLabel,
          newSessionButton, sectionLabel);
    }
    // Example: if new_session_button is missing, back_to_start_label is found first, id stays
    // R.id.new_session_button, and the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
