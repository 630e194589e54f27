/*
 * Gives typed access to the views of the add_suggestion layout, whose root is a LinearLayout.
 * inflate builds the layout and then calls bind. bind looks up each required child by id in a
 * fixed order and either returns a binding holding all of them or throws, naming the first id it
 * could not find. The root does double duty as suggestionHolder, so that field and getRoot return
 * the same view.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.dravodex.prayermate.R;

public final class AddSuggestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView suggestionCardView;

  @NonNull
  public final ImageView suggestionDetailIcon;

  @NonNull
  public final ImageView suggestionDetailIconTick;

  @NonNull
  public final LinearLayout suggestionHolder;

  @NonNull
  public final ImageView suggestionIcon;

  @NonNull
  public final ImageView suggestionImage;

  @NonNull
  public final TextView suggestionText;

  private AddSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView suggestionCardView, @NonNull ImageView suggestionDetailIcon,
      @NonNull ImageView suggestionDetailIconTick, @NonNull LinearLayout suggestionHolder,
      @NonNull ImageView suggestionIcon, @NonNull ImageView suggestionImage,
      @NonNull TextView suggestionText) {
    this.rootView = rootView;
    this.suggestionCardView = suggestionCardView;
    this.suggestionDetailIcon = suggestionDetailIcon;
    this.suggestionDetailIconTick = suggestionDetailIconTick;
    this.suggestionHolder = suggestionHolder;
    this.suggestionIcon = suggestionIcon;
    this.suggestionImage = suggestionImage;
    this.suggestionText = suggestionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is the view bind expects. The view is then added to the parent by hand.
    View root = inflater.inflate(R.layout.add_suggestion, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddSuggestionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      id = R.id.suggestion_card_view;
      // Each lookup returns null when no view with the id is found, and that breaks out of the
      // block with id still holding the id that failed.
      MaterialCardView suggestionCardView = ViewBindings.findChildViewById(rootView, id);
      if (suggestionCardView == null) {
        break missingId;
      }

      id = R.id.suggestion_detail_icon;
      ImageView suggestionDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (suggestionDetailIcon == null) {
        break missingId;
      }

      id = R.id.suggestion_detail_icon_tick;
      ImageView suggestionDetailIconTick = ViewBindings.findChildViewById(rootView, id);
      if (suggestionDetailIconTick == null) {
        break missingId;
      }

      // The holder is the root view itself, cast without a lookup, so it needs no missing-id
      // check. The cast throws ClassCastException if the layout root is not a LinearLayout.
      LinearLayout suggestionHolder = (LinearLayout) rootView;

      id = R.id.suggestion_icon;
      ImageView suggestionIcon = ViewBindings.findChildViewById(rootView, id);
      if (suggestionIcon == null) {
        break missingId;
      }

      id = R.id.suggestion_image;
      ImageView suggestionImage = ViewBindings.findChildViewById(rootView, id);
      if (suggestionImage == null) {
        break missingId;
      }

      id = R.id.suggestion_text;
      TextView suggestionText = ViewBindings.findChildViewById(rootView, id);
      if (suggestionText == null) {
        break missingId;
      }

      // This is reached only when all six lookups succeeded, so every public field is non-null.
      return new AddSuggestionBinding((LinearLayout) rootView, suggestionCardView,
          suggestionDetailIcon, suggestionDetailIconTick, suggestionHolder, suggestionIcon,
          suggestionImage, suggestionText);
    }
    // id still holds the last id tried, so getResourceName names the absent view. For example, if
    // only suggestion_text is missing, every earlier lookup passes and the message names
    // suggestion_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
