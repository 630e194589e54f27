package net.dravodex.prayermate;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of PrayerMateApplication. It owns the singleton component, which is built on first use
 * with this application as the application context, and injects PrayerMateApplication before its
 * own onCreate body runs.
 */
abstract class Hilt_PrayerMateApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerPrayerMateApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_PrayerMateApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Injects first, so billingManager is already set when PrayerMateApplication.onCreate continues
   * after its super call.
   */
  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      // Safe only because PrayerMateApplication is the one class extending this one.
      ((PrayerMateApplication_GeneratedInjector) generatedComponent()).injectPrayerMateApplication(UnsafeCasts.<PrayerMateApplication>unsafeCast(this));
    }
  }
}
