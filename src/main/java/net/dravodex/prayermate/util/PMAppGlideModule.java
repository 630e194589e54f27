package net.dravodex.prayermate.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's single Glide module. Its presence makes Glide's annotation processor generate GlideApp,
 * GlideRequests, GlideRequest and GlideOptions in this package, and
 * com.bumptech.glide.GeneratedAppGlideModuleImpl, through which Glide.with hands out GlideRequests.
 * It keeps Glide's default options and components.
 */
@GlideModule
public final class PMAppGlideModule extends AppGlideModule {

    /**
     * No manifest-declared modules are used, so the manifest is not scanned for them.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
