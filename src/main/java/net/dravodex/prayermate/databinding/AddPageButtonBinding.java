/*
 * Holds the views and the two bindable values, textaf and imageid, for the add_page_button layout.
 * The setters are abstract, so a subclass decides how a new value reaches the views, while the
 * getters only read back the stored fields. The inflate overloads build the view tree from
 * R.layout.add_page_button, and the bind overloads wrap a view that already exists. Overloads
 * without a component argument pass DataBindingUtil's default component.
 */
package net.dravodex.prayermate.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.dravodex.prayermate.R;

public abstract class AddPageButtonBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView4;

  @Bindable
  protected String mTextaf;

  @Bindable
  protected Drawable mImageid;

  protected AddPageButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView4) {
    // _localFieldCount is the number of observable fields the subclass watches; it is handed
    // straight to the base class.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView4 = imageView4;
  }

  public abstract void setTextaf(@Nullable String textaf);

  @Nullable
  public String getTextaf() {
    return mTextaf;
  }

  public abstract void setImageid(@Nullable Drawable imageid);

  @Nullable
  public Drawable getImageid() {
    return mImageid;
  }

  @NonNull
  public static AddPageButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddPageButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AddPageButtonBinding>inflateInternal(inflater, R.layout.add_page_button, root, attachToRoot, component);
  }

  @NonNull
  public static AddPageButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AddPageButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the layout root comes back detached, and the caller
    // must add it to a container.
    return ViewDataBinding.<AddPageButtonBinding>inflateInternal(inflater, R.layout.add_page_button, null, false, component);
  }

  public static AddPageButtonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AddPageButtonBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds against the add_page_button layout id, so the view passed in should come from that
    // layout for the cast to succeed.
    return (AddPageButtonBinding)bind(component, view, R.layout.add_page_button);
  }
}
