package net.dravodex.prayermate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.BaseViewHolder;
import net.dravodex.prayermate.gallery.GalleryItem;
import net.dravodex.prayermate.orm.AttachmentListener;
import net.dravodex.prayermate.orm.Category;

/**
 * Fills image views for lists and gallery items.
 */
public class ImageConfig {

    private static final String RESOURCE_URI_PREFIX = "android.resource://";

    /**
     * Largest edge, in pixels, of a gallery image fetched from the web.
     */
    private static final int REMOTE_IMAGE_MAX_SIZE = 256;

    /**
     * Shows a list's picture. The first photo attachment wins: a built-in icon (stored as an
     * android.resource URI) or a photo file. A shared list without one shows its organisation's
     * logo, and anything else shows the plain list icon. attachmentListener, which may be null,
     * hears when a photo that is not yet on the device has been fetched.
     */
    public static void configureImageView(Context context, ImageView imageView, Category category, AttachmentListener attachmentListener) {
        Glide.with(imageView).clear(imageView);
        if (category == null) {
            imageView.setImageResource(R.drawable.baseline_format_list_bulleted_black_24dp);
            return;
        }

        List<String> photos = category.getPhotoPaths(attachmentListener);
        if (photos.size() > 0) {
            String path = photos.get(0);
            Uri uri = path.startsWith(RESOURCE_URI_PREFIX) ? Uri.parse(path) : Uri.fromFile(new File(path));
            Glide.with(imageView).load(uri).into(imageView);
        } else if (category.isSharedList() && category.getOrganisationLogoUrl() != null && category.getOrganisationLogoUrl().length() > 0) {
            Glide.with(imageView).load(Uri.parse(category.getOrganisationLogoUrl())).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.baseline_format_list_bulleted_black_24dp);
        }
    }

    /**
     * Shows a gallery item's icon, by its iconType: a drawable named iconName, a local URI, or a web
     * URI. Views are recycled, so each bind raises holder.imageLoadCount and passes the new value
     * as loadCount. A web image that arrives after the holder has been bound again is dropped.
     */
    public static void configureImageView(Context context, final ImageView imageView, GalleryItem item, final Handler handler, final BaseViewHolder holder, final int loadCount) {
        // Stops any earlier load into this view from landing after the new image.
        Glide.with(imageView).clear(imageView);
        setDrawableByName(context, imageView, item.iconName);

        if (item.iconType == null || item.iconUri == null) {
            return;
        }
        switch (item.iconType) {
            case URI:
                Glide.with(imageView).load(item.iconUri).into(imageView);
                break;
            case RemoteUri:
                UriHelper.setImageFromUri(imageView, item.iconUri, REMOTE_IMAGE_MAX_SIZE, new UriHelper.OnImageLoadedHandler() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bmp) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.imageLoadCount == loadCount) {
                                    imageView.setImageBitmap(bmp);
                                }
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The list picture in the form the Flutter side takes: a Uri for a photo file, or the drawable
     * name for a built-in icon. A list with no picture gives an empty name.
     */
    public static Object getImageForFlutter(PrayerMateApplication application, Category category) {
        List<String> photos = category.getPhotoPaths();
        if (photos.size() > 0) {
            String path = photos.get(0);
            if (path.startsWith(RESOURCE_URI_PREFIX)) {
                String name = Uri.parse(path).getLastPathSegment();
                return name != null ? name : "";
            }
            return Uri.fromFile(new File(path));
        }
        return "";
    }

    /**
     * A name with no matching drawable, or no name, clears the view.
     */
    private static void setDrawableByName(Context context, ImageView imageView, String iconName) {
        int drawableId = 0;
        if (iconName != null) {
            drawableId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        }
        if (drawableId != 0) {
            imageView.setImageResource(drawableId);
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
