/*
 * Binds the item_label_with_slider layout, holding an icon, a value label, a title and an
 * AppCompatSeekBar under a LinearLayout root. Either inflate overload produces the tree and calls
 * bind. bind looks up the four children in order and fails at the first one that is absent.
 * Otherwise it builds a binding whose public final fields callers read directly.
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
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class ItemLabelWithSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView itemLabel;

  @NonNull
  public final TextView listItemEntryTitle;

  /**
   * Typed as the AppCompat seek bar, so the view under seek_bar must be that class or a subclass,
   * or bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatSeekBar seekBar;

  private ItemLabelWithSliderBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView itemLabel, @NonNull TextView listItemEntryTitle,
      @NonNull AppCompatSeekBar seekBar) {
    this.rootView = rootView;
    this.icon = icon;
    this.itemLabel = itemLabel;
    this.listItemEntryTitle = listItemEntryTitle;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelWithSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelWithSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_label_with_slider, parent, false);
    // A true flag with a null parent throws NullPointerException here rather than attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelWithSliderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_label;
      TextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      id = R.id.list_item_entry_title;
      TextView listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      // Checked last: a message naming seek_bar means all three earlier views were found.
      id = R.id.seek_bar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // Fields are assigned once and never reassigned, so the returned binding always points at
      // this tree.
      return new ItemLabelWithSliderBinding((LinearLayout) rootView, icon, itemLabel,
          listItemEntryTitle, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
