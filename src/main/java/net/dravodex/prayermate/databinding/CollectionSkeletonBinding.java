/*
 * Gives typed access to the collection_skeleton layout, which has the same button, divider and
 * title ids as the collection layout but no RecyclerView. inflate builds the layout detached,
 * optionally adds it to the parent, and passes it to bind. bind finds the three children in order
 * and throws, naming the first missing one.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class CollectionSkeletonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonViewAllCollection;

  /**
   * Typed only as View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View collectionDiv;

  @NonNull
  public final TextView collectionTitle;

  private CollectionSkeletonBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonViewAllCollection, @NonNull View collectionDiv,
      @NonNull TextView collectionTitle) {
    this.rootView = rootView;
    this.buttonViewAllCollection = buttonViewAllCollection;
    this.collectionDiv = collectionDiv;
    this.collectionTitle = collectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectionSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionSkeletonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the layout root for bind, and the parent receives it
    // through addView below.
    View root = inflater.inflate(R.layout.collection_skeleton, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionSkeletonBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      id = R.id.button_view_all_collection;
      Button buttonViewAllCollection = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewAllCollection == null) {
        break missingId;
      }

      id = R.id.collection_div;
      View collectionDiv = ViewBindings.findChildViewById(rootView, id);
      if (collectionDiv == null) {
        break missingId;
      }

      id = R.id.collection_title;
      TextView collectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionTitle == null) {
        break missingId;
      }

      // This is reached only when all three lookups succeeded.
      return new CollectionSkeletonBinding((LinearLayout) rootView, buttonViewAllCollection,
          collectionDiv, collectionTitle);
    }
    // id holds the id of the lookup that failed, because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
