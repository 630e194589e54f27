/*
 * Binds the item_section layout: a LinearLayout root holding a divider View, an icon ImageView and
 * a title TextView, each found by id. The inflate overloads inflate without attaching, optionally
 * add the root to the parent, and then pass it to bind. bind checks the three children in a fixed
 * order and either builds the holder or throws naming the first one it could not find.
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

import net.dravodex.prayermate.R;

@SuppressWarnings("all")
public final class ItemSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View sectionBottomDivider;

  @NonNull
  public final ImageView sectionIcon;

  @NonNull
  public final TextView sectionTitle;

  private ItemSectionBinding(@NonNull final LinearLayout rootView,
      @NonNull final View sectionBottomDivider, @NonNull final ImageView sectionIcon,
      @NonNull final TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionBottomDivider = sectionBottomDivider;
    this.sectionIcon = sectionIcon;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectionBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectionBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflating with the parent but without attaching keeps its layout params. A true
    // attachToParent with a null parent fails at addView.
    final View root = inflater.inflate(R.layout.item_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectionBinding bind(@NonNull final View rootView) {
    // Breaks out of the block with the id of the first missing view.
    final View sectionBottomDivider;
    final ImageView sectionIcon;
    final TextView sectionTitle;
    int id;
    missingId: {
      // Lookups run divider, then icon, then title, and the first absent view stops the chain. For
      // example, if both icon and title are missing, only section_icon is named in the exception.
      id = R.id.section_bottom_divider;
      sectionBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (sectionBottomDivider == null) {
        break missingId;
      }

      id = R.id.section_icon;
      sectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (sectionIcon == null) {
        break missingId;
      }

      id = R.id.section_title;
      sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }
      return new ItemSectionBinding((LinearLayout) rootView, sectionBottomDivider, sectionIcon,
                sectionTitle);
    }
    // id still holds the lookup that failed; getResourceName gives its package:type/entry name for
    // the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
