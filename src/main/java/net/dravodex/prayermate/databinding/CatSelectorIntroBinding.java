/*
 * Gives typed access to the cat_selector_intro layout, a LinearLayout holding a label and a
 * container. inflate builds the layout detached from any parent, adds it to the parent if asked,
 * and hands it to bind. bind looks up the two children in order and throws on the first one that
 * is missing.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class CatSelectorIntroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView catSelectorIntroLabel;

  /**
   * A LinearLayout found below the root by id, not the root itself.
   */
  @NonNull
  public final LinearLayout selectAllNoneContainer;

  private CatSelectorIntroBinding(@NonNull LinearLayout rootView,
      @NonNull TextView catSelectorIntroLabel, @NonNull LinearLayout selectAllNoneContainer) {
    this.rootView = rootView;
    this.catSelectorIntroLabel = catSelectorIntroLabel;
    this.selectAllNoneContainer = selectAllNoneContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatSelectorIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatSelectorIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, not the parent; the parent
    // gets it through addView below.
    View root = inflater.inflate(R.layout.cat_selector_intro, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatSelectorIntroBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception naming its id.
    int id;
    missingId: {
      id = R.id.cat_selector_intro_label;
      TextView catSelectorIntroLabel = ViewBindings.findChildViewById(rootView, id);
      if (catSelectorIntroLabel == null) {
        break missingId;
      }

      id = R.id.select_all_none_container;
      LinearLayout selectAllNoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (selectAllNoneContainer == null) {
        break missingId;
      }

      // This is reached only when both lookups succeeded.
      return new CatSelectorIntroBinding((LinearLayout) rootView, catSelectorIntroLabel,
          selectAllNoneContainer);
    }
    // id holds whichever lookup failed: cat_selector_intro_label if the label is absent, otherwise
    // select_all_none_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
