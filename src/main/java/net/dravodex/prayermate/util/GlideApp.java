/*
 * Static facade over Glide for this app: every method forwards to the Glide method of the same
 * shape, and the with() overloads narrow the returned RequestManager to GlideRequests so that
 * callers get the app's typed request builders. The class keeps no state of its own; the only
 * shared state is Glide's singleton, which get builds on first use and which init and tearDown
 * replace or clear.
 */
package net.dravodex.prayermate.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * The entry point of the generated API: the same static methods as Glide, with each with() typed
 * as GlideRequests. The casts hold because GeneratedAppGlideModuleImpl makes Glide build every
 * RequestManager as a GlideRequests.
 */
public final class GlideApp {
    /**
     * Private so that the class is used only through its static methods.
     */
    private GlideApp() {
    }

    @Nullable public static File getPhotoCacheDir(@NonNull Context context) { return Glide.getPhotoCacheDir(context); }

    @Nullable public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) { return Glide.getPhotoCacheDir(context, cacheName); }

    @NonNull public static Glide get(@NonNull Context context) { return Glide.get(context); }

    /**
     * Replaces Glide's singleton with a prebuilt instance; the builder overload below does the
     * same from a GlideBuilder.
     */
    @Deprecated @VisibleForTesting @SuppressLint("VisibleForTests") public static void init(Glide glide) { Glide.init(glide); }

    @VisibleForTesting @SuppressLint("VisibleForTests") public static void init(@NonNull Context context, @NonNull GlideBuilder builder) { Glide.init(context, builder); }

    /**
     * Clears the singleton so that a later get or init builds a fresh one.
     */
    @VisibleForTesting @SuppressLint("VisibleForTests") public static void tearDown() { Glide.tearDown(); }

    /**
     * Glide picks the lifecycle from the context's type, so an application context ties requests
     * to the whole process.
     */
    @NonNull public static GlideRequests with(@NonNull Context context) { return (GlideRequests) Glide.with(context); }

    @NonNull public static GlideRequests with(@NonNull Activity activity) { return (GlideRequests) Glide.with(activity); }

    @NonNull public static GlideRequests with(@NonNull FragmentActivity activity) { return (GlideRequests) Glide.with(activity); }

    @NonNull public static GlideRequests with(@NonNull Fragment fragment) { return (GlideRequests) Glide.with(fragment); }

    /**
     * Takes the platform fragment, not the AndroidX one, and is deprecated along with that class.
     */
    @Deprecated @NonNull public static GlideRequests with(@NonNull android.app.Fragment fragment) { return (GlideRequests) Glide.with(fragment); }

    /**
     * Glide looks for the fragment or activity that holds the view to choose the lifecycle.
     */
    @NonNull public static GlideRequests with(@NonNull View view) { return (GlideRequests) Glide.with(view); }
}
