/*
 * Gives typed access to the collection_item layout: a LinearLayout root holding a card, an image
 * and a title. inflate builds the layout detached, optionally adds it to the parent, and passes it
 * to bind. bind looks up the three children in order and either returns a complete binding or
 * throws, naming the first id it could not find.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class CollectionItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView collectionCardView;

  /**
   * A child found by its own id, separate from the card view above.
   */
  @NonNull
  public final ImageView collectionCardViewImage;

  @NonNull
  public final TextView collectionTitle;

  private CollectionItemBinding(@NonNull LinearLayout rootView,
      @NonNull CardView collectionCardView, @NonNull ImageView collectionCardViewImage,
      @NonNull TextView collectionTitle) {
    this.rootView = rootView;
    this.collectionCardView = collectionCardView;
    this.collectionCardViewImage = collectionCardViewImage;
    this.collectionTitle = collectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root, which bind needs; the parent gets it
    // via addView.
    View root = inflater.inflate(R.layout.collection_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      id = R.id.collection_card_view;
      // Each lookup gives null when the id is absent, which jumps to the exception with id naming
      // that view.
      CardView collectionCardView = ViewBindings.findChildViewById(rootView, id);
      if (collectionCardView == null) {
        break missingId;
      }

      id = R.id.collection_card_view_image;
      ImageView collectionCardViewImage = ViewBindings.findChildViewById(rootView, id);
      if (collectionCardViewImage == null) {
        break missingId;
      }

      id = R.id.collection_title;
      TextView collectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionTitle == null) {
        break missingId;
      }

      // This is reached only when all three lookups succeeded.
      return new CollectionItemBinding((LinearLayout) rootView, collectionCardView,
          collectionCardViewImage, collectionTitle);
    }
    // For example, if only collection_title is missing, the card and image lookups pass and the
    // message names collection_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
