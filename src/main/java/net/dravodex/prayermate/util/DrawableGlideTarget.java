/*
 * Glide target that puts a fetched bitmap into level 1 of the caller's LevelListDrawable and
 * switches the drawable to that level. Wide images have their bounds scaled down to mMaxWidth,
 * keeping the aspect ratio.
 */
package net.dravodex.prayermate.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.Log;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads a bitmap into level 1 of a LevelListDrawable, scaled down to fit the maximum width.
 */
public class DrawableGlideTarget extends BaseTarget<Bitmap> {

    private final static String TAG = "DrawableTarget";
    protected int mMaxWidth;
    protected LevelListDrawable mDrawable;

    public DrawableGlideTarget(LevelListDrawable drawable, int maxWidth) {
        this.mDrawable = drawable; this.mMaxWidth = maxWidth;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Log.v(TAG, "Fetched embedded image");
        int w = resource.getWidth(); int h = resource.getHeight();
        // Example: a 1200x900 bitmap with mMaxWidth 600 gives h = round(600 / 1200 * 900) = 450
        // and w = 600. Narrower images keep their own size.
        if (w > mMaxWidth) { h = Math.round((float) mMaxWidth / (float) w * (float) h); w = mMaxWidth; }
        BitmapDrawable image = new BitmapDrawable(resource);
        mDrawable.addLevel(1, 1, image);
        // Only the bounds shrink; the bitmap itself stays at full size and is drawn scaled into
        // them.
        mDrawable.setBounds(0, 0, w, h);
        mDrawable.setLevel(1);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        // Asks Glide for at most mMaxWidth wide and twice that tall; for 600 the box is 600x1200.
        cb.onSizeReady(mMaxWidth, 2 * mMaxWidth);
    }

    @Override
    public void removeCallback(SizeReadyCallback cb) { }
}
