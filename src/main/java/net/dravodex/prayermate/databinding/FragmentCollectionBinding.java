/*
 * Holds typed references to the collection screen's recycler and toolbar, both required children
 * of a LinearLayout root. Each inflate call routes through bind, which looks up the recycler first
 * and then the toolbar, and throws a NullPointerException naming the first ID it cannot find.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.dravodex.prayermate.R;

public final class FragmentCollectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView fullCollectionRecycler;

  @NonNull
  public final MaterialToolbar toolbarActionbar;

  private FragmentCollectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView fullCollectionRecycler, @NonNull MaterialToolbar toolbarActionbar) {
    this.rootView = rootView;
    this.fullCollectionRecycler = fullCollectionRecycler;
    this.toolbarActionbar = toolbarActionbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here, with attachToRoot false, gives the root the parent's layout params
    // while keeping the root as the returned view.
    View root = inflater.inflate(R.layout.fragment_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block to the error below.
    int id;
    missingId: {
      id = R.id.full_collection_recycler;
      RecyclerView fullCollectionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (fullCollectionRecycler == null) {
        break missingId;
      }

      // The same toolbar_actionbar ID appears in the gallery binding; the lookup searches only
      // under this rootView, so the two layouts do not interfere.
      id = R.id.toolbar_actionbar;
      MaterialToolbar toolbarActionbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbarActionbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast runs only after both lookups succeed, so a root
      // of the wrong type with all children present throws ClassCastException here.
      return new FragmentCollectionBinding((LinearLayout) rootView, fullCollectionRecycler,
          toolbarActionbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
