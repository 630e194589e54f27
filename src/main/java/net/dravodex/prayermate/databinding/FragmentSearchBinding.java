package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

/**
 * Typed handle to the views of R.layout.fragment_search. Every field is non-null once bind
 * returns, because bind throws rather than returning a partial binding.
 */
public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout searchBackground;

  @NonNull
  public final RecyclerView suggestionsRecycler;

  private FragmentSearchBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout searchBackground, @NonNull RecyclerView suggestionsRecycler) {
    this.rootView = rootView;
    this.searchBackground = searchBackground;
    this.suggestionsRecycler = suggestionsRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // The root doubles as searchBackground. A root that is not a FrameLayout therefore fails here
    // with ClassCastException, before any child lookup is made.
    FrameLayout searchBackground = (FrameLayout) rootView;

    int id;
    // A failed lookup breaks out with id still holding the view that was being searched for, so
    // the exception names exactly that view.
    missingId: {
      id = R.id.suggestions_recycler;
      RecyclerView suggestionsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsRecycler == null) {
        break missingId;
      }

      return new FragmentSearchBinding((FrameLayout) rootView, searchBackground,
          suggestionsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
