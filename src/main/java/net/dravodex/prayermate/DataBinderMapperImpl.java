/*
 * Maps layout resource IDs and layout tag strings to data-binding classes for three layouts,
 * following the androidx DataBinderMapper contract. getDataBinder turns a layout ID into a small
 * local index, checks the root view's tag against the expected "layout/<name>_0" string and builds
 * the matching binding. getLayoutId does the reverse lookup, from tag to layout ID. Binding
 * variable names come from a fixed table, and the base adapters mapper is reported as a
 * dependency.
 */
package net.dravodex.prayermate;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dravodex.prayermate.databinding.AddPageButtonBindingImpl;
import net.dravodex.prayermate.databinding.ExploreFragmentBindingImpl;
import net.dravodex.prayermate.databinding.PatronActivityBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, which the
   * methods treat as an unknown layout.
   */
  private static final int LAYOUT_ADDPAGEBUTTON = 1;

  private static final int LAYOUT_EXPLOREFRAGMENT = 2;

  private static final int LAYOUT_PATRONACTIVITY = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_page_button, LAYOUT_ADDPAGEBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.explore_fragment, LAYOUT_EXPLOREFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.patron_activity, LAYOUT_PATRONACTIVITY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root has no tag fails loudly rather than returning null; a tag that
      // differs from the expected one throws IllegalArgumentException below.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ADDPAGEBUTTON: {
          if ("layout/add_page_button_0".equals(tag)) {
            return new AddPageButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_page_button is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPLOREFRAGMENT: {
          if ("layout/explore_fragment_0".equals(tag)) {
            return new ExploreFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for explore_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_PATRONACTIVITY: {
          if ("layout/patron_activity_0".equals(tag)) {
            return new PatronActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for patron_activity is invalid. Received: " + tag);
        }
      }
    }
    // Layouts outside the three known ones yield null.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout is listed here for several root views, so a known layout still ends in null
      // after the tag check.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Returns 0 for an unknown tag, the same value as for a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Null for an index outside 0 to 2, as SparseArray.get returns null for missing keys.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "imageid");
      sKeys.put(2, "textaf");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/add_page_button_0", R.layout.add_page_button);
      sKeys.put("layout/explore_fragment_0", R.layout.explore_fragment);
      sKeys.put("layout/patron_activity_0", R.layout.patron_activity);
    }
  }
}
