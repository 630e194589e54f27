package net.dravodex.prayermate.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import net.dravodex.prayermate.BuildConfig;

/**
 * Helpers for links and images given as URIs.
 */
public class UriHelper {

    /**
     * Largest edge, in pixels, of a logo loaded by loadImageFromUri.
     */
    private static final int LOGO_MAX_SIZE = 512;

    /**
     * Receives a decoded image. Callers post to their own Handler before touching views.
     */
    public interface OnImageLoadedHandler {
        void onBitmapLoaded(Bitmap bmp);
    }

    /**
     * Decodes the image at uri (web, file, content or android.resource) scaled down to fit within
     * maxSize x maxSize, and hands it to handler. The load follows the lifecycle of the screen that
     * holds imageView, so it is dropped when that screen is destroyed. A failed load never calls
     * the handler, and imageView itself is left untouched.
     */
    public static void setImageFromUri(ImageView imageView, Uri uri, int maxSize, final OnImageLoadedHandler handler) {
        Glide.with(imageView)
                .asBitmap()
                .load(uri)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .into(new CustomTarget<Bitmap>(maxSize, maxSize) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (handler != null) {
                            handler.onBitmapLoaded(resource);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Loads a logo from url and shows it in imageView, setting the bitmap through handler.
     */
    public static void loadImageFromUri(final ImageView imageView, String url, final Handler handler) {
        setImageFromUri(imageView, Uri.parse(url), LOGO_MAX_SIZE, new OnImageLoadedHandler() {
            @Override
            public void onBitmapLoaded(final Bitmap bmp) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bmp);
                    }
                });
            }
        });
    }

    /**
     * Adds utm_source, utm_medium and utm_campaign to a web link so the visited site can tell where
     * the visit came from. Example: http://example.org/a with "Prayer_feed" gives
     * http://example.org/a?utm_source=net.dravodex.prayermate&utm_medium=app&utm_campaign=Prayer_feed.
     * Parameters the link already has are kept as they are, and links that are not http or https
     * are returned unchanged.
     */
    public static Uri appendTrackingParameters(Uri uri, String campaign) {
        if (uri == null || uri.getScheme() == null) {
            return uri;
        }
        String scheme = uri.getScheme().toLowerCase();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return uri;
        }

        Uri.Builder builder = uri.buildUpon();
        if (uri.getQueryParameter("utm_source") == null) {
            builder.appendQueryParameter("utm_source", BuildConfig.APPLICATION_ID);
        }
        if (uri.getQueryParameter("utm_medium") == null) {
            builder.appendQueryParameter("utm_medium", "app");
        }
        if (campaign != null && uri.getQueryParameter("utm_campaign") == null) {
            builder.appendQueryParameter("utm_campaign", campaign);
        }
        return builder.build();
    }

    /**
     * A web address as people write it: no scheme, no leading "www." and no trailing slash.
     * Example: https://www.example.org/prayer/ gives example.org/prayer. Query and fragment are
     * dropped.
     */
    public static String formatWebUrl(Uri uri) {
        if (uri == null) {
            return "";
        }
        String host = uri.getHost();
        if (host == null) {
            // Not a hierarchical web address, so it is shown as given.
            return uri.toString();
        }
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        String path = uri.getPath() != null ? uri.getPath() : "";
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return host + path;
    }

    /**
     * Opens the link in whatever app handles it, usually the browser. Nothing happens when no app
     * can open it.
     */
    public static void visitSite(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }
}
