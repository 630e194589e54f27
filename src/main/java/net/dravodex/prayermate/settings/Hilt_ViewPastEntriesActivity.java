package net.dravodex.prayermate.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import net.dravodex.prayermate.activities.base.PMListActivity;

/**
 * Injects ViewPastEntriesActivity when its context becomes available, which happens inside
 * super.onCreate. PMListActivity is itself an entry point, so its Hilt base already holds the
 * component and this class only redirects inject().
 */
abstract class Hilt_ViewPastEntriesActivity extends PMListActivity {
  private boolean injected = false;

  Hilt_ViewPastEntriesActivity() {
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
    // The flag keeps injection to a single run, even if the listener fires and inject() is also
    // called directly.
    if (!injected) {
      injected = true;
      ((ViewPastEntriesActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectViewPastEntriesActivity(UnsafeCasts.<ViewPastEntriesActivity>unsafeCast(this));
    }
  }
}
