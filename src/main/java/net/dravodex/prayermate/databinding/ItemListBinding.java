/*
 * Binds the item_list layout, whose root is a CardView holding a rounded image, a title, a subject
 * count and a RelativeLayout holder. Unlike the LinearLayout-rooted bindings, getRoot returns the
 * CardView, so the root must be that type or the cast in bind throws ClassCastException. bind
 * looks up the four children in order and reports the first missing id by its resource name.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.RoundedImageView;

public final class ItemListBinding implements ViewBinding {
  /**
   * Held as CardView so getRoot can return the card type directly.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RoundedImageView listImage;

  @NonNull
  public final TextView listItemEntryTitle;

  @NonNull
  public final TextView listSubjectCount;

  @NonNull
  public final RelativeLayout listSubjectCountHolder;

  private ItemListBinding(@NonNull CardView rootView, @NonNull RoundedImageView listImage,
      @NonNull TextView listItemEntryTitle, @NonNull TextView listSubjectCount,
      @NonNull RelativeLayout listSubjectCountHolder) {
    this.rootView = rootView;
    this.listImage = listImage;
    this.listItemEntryTitle = listItemEntryTitle;
    this.listSubjectCount = listSubjectCount;
    this.listSubjectCountHolder = listSubjectCountHolder;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When given, parent only supplies layout params here; the card is attached below, and only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.list_image;
      RoundedImageView listImage = ViewBindings.findChildViewById(rootView, id);
      if (listImage == null) {
        break missingId;
      }

      id = R.id.list_item_entry_title;
      TextView listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      // list_subject_count and list_subject_count_holder are looked up separately; if both are
      // missing, the message names only the count.
      id = R.id.list_subject_count;
      TextView listSubjectCount = ViewBindings.findChildViewById(rootView, id);
      if (listSubjectCount == null) {
        break missingId;
      }

      id = R.id.list_subject_count_holder;
      RelativeLayout listSubjectCountHolder = ViewBindings.findChildViewById(rootView, id);
      if (listSubjectCountHolder == null) {
        break missingId;
      }

      // The cast to CardView happens only after all four lookups, so a wrongly typed root is
      // detected last.
      return new ItemListBinding((CardView) rootView, listImage, listItemEntryTitle,
          listSubjectCount, listSubjectCountHolder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
