/*
 * Base class that runs Hilt injection for NewSubjectActivity as soon as the activity has a
 * context: the constructor registers a context-available listener that calls inject(). The
 * injected flag makes injection happen at most once, even if inject() is called again later.
 */
package net.dravodex.prayermate.settings;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import net.dravodex.prayermate.gallery.GalleryActivity;

abstract class Hilt_NewSubjectActivity extends GalleryActivity {
  private boolean injected = false;

  Hilt_NewSubjectActivity() {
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
    if (!injected) {
      injected = true;
      ((NewSubjectActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectNewSubjectActivity(UnsafeCasts.<NewSubjectActivity>unsafeCast(this));
    }
  }
}
