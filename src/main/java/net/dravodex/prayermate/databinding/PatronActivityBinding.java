/*
 * Declares the typed view fields of the patron_activity layout for the data-binding library,
 * leaving the rebinding logic to a concrete subclass. The static inflate and bind helpers never
 * construct instances themselves. Instead they pass R.layout.patron_activity and a binding
 * component to ViewDataBinding, which creates the binding for that layout. The overloads without a
 * component use DataBindingUtil's default component.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.dravodex.prayermate.R;

public abstract class PatronActivityBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout alreadyPatronSection;

  @NonNull
  public final Button manageSubscriptions;

  @NonNull
  public final LinearLayout patronFeaturesSection;

  @NonNull
  public final Button patronageBuy;

  @NonNull
  public final TextView patronagePrice;

  @NonNull
  public final Button patronageReadMore;

  @NonNull
  public final TextView patronageRenewalWarning;

  @NonNull
  public final TextView patronageSwitchPeriod;

  @NonNull
  public final ScrollView scrollView;

  /**
   * _localFieldCount tells the base class how many observable fields to track. Subclasses pass in
   * the view references they resolved for each field.
   */
  protected PatronActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout alreadyPatronSection, Button manageSubscriptions,
      LinearLayout patronFeaturesSection, Button patronageBuy, TextView patronagePrice,
      Button patronageReadMore, TextView patronageRenewalWarning, TextView patronageSwitchPeriod,
      ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alreadyPatronSection = alreadyPatronSection;
    this.manageSubscriptions = manageSubscriptions;
    this.patronFeaturesSection = patronFeaturesSection;
    this.patronageBuy = patronageBuy;
    this.patronagePrice = patronagePrice;
    this.patronageReadMore = patronageReadMore;
    this.patronageRenewalWarning = patronageRenewalWarning;
    this.patronageSwitchPeriod = patronageSwitchPeriod;
    this.scrollView = scrollView;
  }

  @NonNull
  public static PatronActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using the default component from DataBindingUtil, which is null unless one has
    // been set there.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static PatronActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the plain view bindings, attaching to root is left to the library; the result is the
    // binding created for the inflated patron_activity layout.
    return ViewDataBinding.<PatronActivityBinding>inflateInternal(inflater, R.layout.patron_activity, root, attachToRoot, component);
  }

  @NonNull
  public static PatronActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static PatronActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates with no parent and without attaching.
    return ViewDataBinding.<PatronActivityBinding>inflateInternal(inflater, R.layout.patron_activity, null, false, component);
  }

  public static PatronActivityBinding bind(@NonNull View view) {
    // Delegates using DataBindingUtil's default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static PatronActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for the given view against R.layout.patron_activity and narrows it to
    // this type.
    return (PatronActivityBinding)bind(component, view, R.layout.patron_activity);
  }
}
