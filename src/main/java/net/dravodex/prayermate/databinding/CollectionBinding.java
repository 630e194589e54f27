/*
 * Gives typed access to the collection layout: a LinearLayout root with a button, a divider view,
 * a RecyclerView and a title. inflate builds the layout detached, optionally adds it to the
 * parent, and passes it to bind. bind finds the four children by id in a fixed order and throws,
 * naming the first missing one.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class CollectionBinding implements ViewBinding {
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
  public final RecyclerView collectionRecycler;

  @NonNull
  public final TextView collectionTitle;

  private CollectionBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonViewAllCollection, @NonNull View collectionDiv,
      @NonNull RecyclerView collectionRecycler, @NonNull TextView collectionTitle) {
    this.rootView = rootView;
    this.buttonViewAllCollection = buttonViewAllCollection;
    this.collectionDiv = collectionDiv;
    this.collectionRecycler = collectionRecycler;
    this.collectionTitle = collectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the layout root as the result for bind; the parent is
    // joined by addView below.
    View root = inflater.inflate(R.layout.collection, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionBinding bind(@NonNull View rootView) {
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

      id = R.id.collection_recycler;
      // If the view with this id is not a RecyclerView, assigning the result throws
      // ClassCastException instead of reaching the missing-id message.
      RecyclerView collectionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (collectionRecycler == null) {
        break missingId;
      }

      id = R.id.collection_title;
      TextView collectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (collectionTitle == null) {
        break missingId;
      }

      // This is reached only when all four lookups succeeded.
      return new CollectionBinding((LinearLayout) rootView, buttonViewAllCollection, collectionDiv,
          collectionRecycler, collectionTitle);
    }
    // Each step sets id before searching, so this names the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
