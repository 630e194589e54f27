/*
 * Base class between CreateSharedListActivity and CreateFromListActivity that runs Hilt injection.
 * The constructor registers a listener that calls inject() once the activity's context becomes
 * available. inject() then fetches the component and injects the concrete activity.
 */
package net.dravodex.prayermate.auth.presentation;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import net.dravodex.prayermate.activities.CreateFromListActivity;

abstract class Hilt_CreateSharedListActivity extends CreateFromListActivity {
  private boolean injected = false;

  Hilt_CreateSharedListActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  protected void inject() {
    // The flag makes inject() run only once, even if it is also called through the overridden
    // method elsewhere; it is set before the component call.
    if (!injected) {
      injected = true;
      ((CreateSharedListActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectCreateSharedListActivity(UnsafeCasts.<CreateSharedListActivity>unsafeCast(this));
    }
  }
}
