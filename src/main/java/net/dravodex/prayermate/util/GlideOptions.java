/*
 * Request options typed as GlideOptions, so a chain like
 * GlideOptions.centerCropTransform().placeholder(id) keeps that type at each step and can be
 * passed wherever RequestOptions is expected. Each static factory builds a new instance and
 * applies one setting, except the six that take no arguments, which keep one instance each in a
 * static field. Those shared instances are made with autoClone, so a setter chained onto them
 * returns a changed copy and the shared one keeps its settings. The instance overrides only
 * delegate to RequestOptions and cast the result back.
 */
package net.dravodex.prayermate.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Typed RequestOptions. The static factories mirror RequestOptions' own; the instance overrides
 * call super and cast back so that chained calls keep this type.
 */
@SuppressWarnings("deprecation")
public final class GlideOptions extends RequestOptions implements Cloneable {
    /**
     * Shared, locked instances for the option sets that take no arguments. Each is created on
     * first use.
     */
    private static GlideOptions fitCenterTransform1;
    private static GlideOptions centerInsideTransform2;
    private static GlideOptions centerCropTransform3;
    private static GlideOptions circleCropTransform4;
    /**
     * Holds dontTransform options, which remove every transformation, including any the target
     * view's scale type would otherwise add.
     */
    private static GlideOptions noTransformation5;
    private static GlideOptions noAnimation6;

    /**
     * Fractions shrink the target size: 0.5 on a 200x100 target loads the image at 100x50.
     */
    @CheckResult @NonNull public static GlideOptions sizeMultiplierOf(@FloatRange(from = 0.0, to = 1.0) float value) { return new GlideOptions().sizeMultiplier(value); }

    /**
     * Builds a new instance on each call, unlike the cached factories further down, so changes to
     * the result reach no other caller.
     */
    @CheckResult @NonNull public static GlideOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) { return new GlideOptions().diskCacheStrategy(strategy); }

    @CheckResult @NonNull public static GlideOptions priorityOf(@NonNull Priority priority) { return new GlideOptions().priority(priority); }

    @CheckResult @NonNull public static GlideOptions placeholderOf(@Nullable Drawable drawable) { return new GlideOptions().placeholder(drawable); }

    /**
     * The int is a drawable resource id, resolved only when the request shows the placeholder.
     */
    @CheckResult @NonNull public static GlideOptions placeholderOf(int id) { return new GlideOptions().placeholder(id); }

    @CheckResult @NonNull public static GlideOptions errorOf(@Nullable Drawable drawable) { return new GlideOptions().error(drawable); }

    @CheckResult @NonNull public static GlideOptions errorOf(int id) { return new GlideOptions().error(id); }

    /**
     * With true, the load neither reads from nor writes to the memory cache; the disk cache is
     * governed separately by diskCacheStrategyOf.
     */
    @CheckResult @NonNull public static GlideOptions skipMemoryCacheOf(boolean skipMemoryCache) { return new GlideOptions().skipMemoryCache(skipMemoryCache); }

    /**
     * Fixes the load size in pixels instead of taking it from the target view, so 300, 200 decodes
     * for a 300x200 box.
     */
    @CheckResult @NonNull public static GlideOptions overrideOf(int width, int height) { return new GlideOptions().override(width, height); }

    /**
     * Uses the same value for width and height, so 150 means 150x150.
     */
    @CheckResult @NonNull public static GlideOptions overrideOf(int size) { return new GlideOptions().override(size); }

    /**
     * The key becomes part of the cache key, so changing it, for example to a file's modification
     * time, makes older cached copies of the same source miss.
     */
    @CheckResult @NonNull public static GlideOptions signatureOf(@NonNull Key key) { return new GlideOptions().signature(key); }

    @CheckResult @NonNull public static GlideOptions fitCenterTransform() {
        if (GlideOptions.fitCenterTransform1 == null) {
            // autoClone makes this shared instance copy itself when a caller chains another setter
            // onto it, so no caller can change what the next caller of fitCenterTransform()
            // receives.
            GlideOptions.fitCenterTransform1 = new GlideOptions().fitCenter().autoClone();
        }
        return GlideOptions.fitCenterTransform1;
    }

    /**
     * Cached the same way as fitCenterTransform(); centerInside only scales down and leaves
     * smaller images at their own size.
     */
    @CheckResult @NonNull public static GlideOptions centerInsideTransform() {
        if (GlideOptions.centerInsideTransform2 == null) {
            GlideOptions.centerInsideTransform2 = new GlideOptions().centerInside().autoClone();
        }
        return GlideOptions.centerInsideTransform2;
    }

    /**
     * centerCrop fills the target and crops the overflow: a 400x200 image in a 100x100 target
     * scales by 0.5 to 200x100 and loses 50 pixels on each side.
     */
    @CheckResult @NonNull public static GlideOptions centerCropTransform() {
        if (GlideOptions.centerCropTransform3 == null) {
            GlideOptions.centerCropTransform3 = new GlideOptions().centerCrop().autoClone();
        }
        return GlideOptions.centerCropTransform3;
    }

    /**
     * circleCrop center-crops the image to a square and masks it to the circle inscribed in that
     * square.
     */
    @CheckResult @NonNull public static GlideOptions circleCropTransform() {
        if (GlideOptions.circleCropTransform4 == null) {
            GlideOptions.circleCropTransform4 = new GlideOptions().circleCrop().autoClone();
        }
        return GlideOptions.circleCropTransform4;
    }

    /**
     * Replaces any transformation set earlier instead of adding to it; transform with several
     * arguments on an instance chains them.
     */
    @CheckResult @NonNull public static GlideOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) { return new GlideOptions().transform(transformation); }

    @CheckResult @NonNull public static GlideOptions noTransformation() {
        if (GlideOptions.noTransformation5 == null) {
            GlideOptions.noTransformation5 = new GlideOptions().dontTransform().autoClone();
        }
        return GlideOptions.noTransformation5;
    }

    /**
     * Generic, so the value is checked against the option's type at compile time; setting the same
     * option again overwrites the earlier value.
     */
    @CheckResult @NonNull public static <T> GlideOptions option(@NonNull Option<T> option, @NonNull T t) { return new GlideOptions().set(option, t); }

    /**
     * Restricts the resource class the load may decode to, such as Bitmap.
     */
    @CheckResult @NonNull public static GlideOptions decodeTypeOf(@NonNull Class<?> clazz) { return new GlideOptions().decode(clazz); }

    @CheckResult @NonNull public static GlideOptions formatOf(@NonNull DecodeFormat format) { return new GlideOptions().format(format); }

    /**
     * Position of the video frame to decode, in microseconds, so 2000000 picks the frame at two
     * seconds.
     */
    @CheckResult @NonNull public static GlideOptions frameOf(@IntRange(from = 0) long value) { return new GlideOptions().frame(value); }

    @CheckResult @NonNull public static GlideOptions downsampleOf(@NonNull DownsampleStrategy strategy) { return new GlideOptions().downsample(strategy); }

    /**
     * Timeout in milliseconds for fetching the source over the network.
     */
    @CheckResult @NonNull public static GlideOptions timeoutOf(@IntRange(from = 0) int value) { return new GlideOptions().timeout(value); }

    /**
     * Quality from 0 to 100, used when transformed bitmaps are written to the disk cache in a
     * lossy format.
     */
    @CheckResult @NonNull public static GlideOptions encodeQualityOf(@IntRange(from = 0, to = 100) int value) { return new GlideOptions().encodeQuality(value); }

    @CheckResult @NonNull public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) { return new GlideOptions().encodeFormat(format); }

    @CheckResult @NonNull public static GlideOptions noAnimation() {
        if (GlideOptions.noAnimation6 == null) {
            // Same copy-on-change caching as the other shared instances; dontAnimate skips
            // transitions such as a cross-fade for requests that apply it.
            GlideOptions.noAnimation6 = new GlideOptions().dontAnimate().autoClone();
        }
        return GlideOptions.noAnimation6;
    }

    /**
     * The unchecked casts below hold only while the superclass returns this object or a clone of
     * it.
     */
    @Override @NonNull @CheckResult public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) { return (GlideOptions) super.sizeMultiplier(value); }

    /**
     * Each override below calls the RequestOptions method and casts the object it returns; on an
     * autoClone instance that object is a new copy, so callers must use the return value, which is
     * what CheckResult asks for.
     */
    @Override @NonNull @CheckResult public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) { return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag); }

    @Override @NonNull @CheckResult public GlideOptions useAnimationPool(boolean flag) { return (GlideOptions) super.useAnimationPool(flag); }

    /**
     * With true, a load that misses the caches fails instead of fetching the source.
     */
    @Override @NonNull @CheckResult public GlideOptions onlyRetrieveFromCache(boolean flag) { return (GlideOptions) super.onlyRetrieveFromCache(flag); }

    @Override @NonNull @CheckResult public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) { return (GlideOptions) super.diskCacheStrategy(strategy); }

    @Override @NonNull @CheckResult public GlideOptions priority(@NonNull Priority priority) { return (GlideOptions) super.priority(priority); }

    @Override @NonNull @CheckResult public GlideOptions placeholder(@Nullable Drawable drawable) { return (GlideOptions) super.placeholder(drawable); }

    @Override @NonNull @CheckResult public GlideOptions placeholder(int id) { return (GlideOptions) super.placeholder(id); }

    /**
     * fallback is shown when the model is null, while error covers a load that fails; with no
     * fallback set, a null model shows the error drawable.
     */
    @Override @NonNull @CheckResult public GlideOptions fallback(@Nullable Drawable drawable) { return (GlideOptions) super.fallback(drawable); }

    @Override @NonNull @CheckResult public GlideOptions fallback(int id) { return (GlideOptions) super.fallback(id); }

    @Override @NonNull @CheckResult public GlideOptions error(@Nullable Drawable drawable) { return (GlideOptions) super.error(drawable); }

    @Override @NonNull @CheckResult public GlideOptions error(int id) { return (GlideOptions) super.error(id); }

    /**
     * The theme is used to resolve resource ids such as those of the placeholder drawables.
     */
    @Override @NonNull @CheckResult public GlideOptions theme(@Nullable Resources.Theme theme) { return (GlideOptions) super.theme(theme); }

    @Override @NonNull @CheckResult public GlideOptions skipMemoryCache(boolean skip) { return (GlideOptions) super.skipMemoryCache(skip); }

    @Override @NonNull @CheckResult public GlideOptions override(int width, int height) { return (GlideOptions) super.override(width, height); }

    @Override @NonNull @CheckResult public GlideOptions override(int size) { return (GlideOptions) super.override(size); }

    @Override @NonNull @CheckResult public GlideOptions signature(@NonNull Key key) { return (GlideOptions) super.signature(key); }

    /**
     * The copy comes back unlocked and without autoClone, so it can be changed in place even when
     * made from one of the shared cached instances.
     */
    @Override @CheckResult public GlideOptions clone() { return (GlideOptions) super.clone(); }

    @Override @NonNull @CheckResult public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y y) { return (GlideOptions) super.set(option, y); }

    @Override @NonNull @CheckResult public GlideOptions decode(@NonNull Class<?> clazz) { return (GlideOptions) super.decode(clazz); }

    @Override @NonNull @CheckResult public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) { return (GlideOptions) super.encodeFormat(format); }

    @Override @NonNull @CheckResult public GlideOptions encodeQuality(@IntRange(from = 0, to = 100) int value) { return (GlideOptions) super.encodeQuality(value); }

    @Override @NonNull @CheckResult public GlideOptions frame(@IntRange(from = 0) long value) { return (GlideOptions) super.frame(value); }

    @Override @NonNull @CheckResult public GlideOptions format(@NonNull DecodeFormat format) { return (GlideOptions) super.format(format); }

    /**
     * Keeps Glide from decoding into hardware bitmaps, whose pixels cannot be read or drawn in
     * software.
     */
    @Override @NonNull @CheckResult public GlideOptions disallowHardwareConfig() { return (GlideOptions) super.disallowHardwareConfig(); }

    @Override @NonNull @CheckResult public GlideOptions downsample(@NonNull DownsampleStrategy strategy) { return (GlideOptions) super.downsample(strategy); }

    @Override @NonNull @CheckResult public GlideOptions timeout(@IntRange(from = 0) int value) { return (GlideOptions) super.timeout(value); }

    /**
     * The optional variants apply the transformation only to resource types that have one
     * registered and skip the others instead of failing, unlike centerCrop below.
     */
    @Override @NonNull @CheckResult public GlideOptions optionalCenterCrop() { return (GlideOptions) super.optionalCenterCrop(); }

    @Override @NonNull @CheckResult public GlideOptions centerCrop() { return (GlideOptions) super.centerCrop(); }

    @Override @NonNull @CheckResult public GlideOptions optionalFitCenter() { return (GlideOptions) super.optionalFitCenter(); }

    @Override @NonNull @CheckResult public GlideOptions fitCenter() { return (GlideOptions) super.fitCenter(); }

    @Override @NonNull @CheckResult public GlideOptions optionalCenterInside() { return (GlideOptions) super.optionalCenterInside(); }

    @Override @NonNull @CheckResult public GlideOptions centerInside() { return (GlideOptions) super.centerInside(); }

    @Override @NonNull @CheckResult public GlideOptions optionalCircleCrop() { return (GlideOptions) super.optionalCircleCrop(); }

    @Override @NonNull @CheckResult public GlideOptions circleCrop() { return (GlideOptions) super.circleCrop(); }

    /**
     * Replaces earlier transformations; the varargs form on the next line combines several,
     * applied in the order given.
     */
    @Override @NonNull @CheckResult public GlideOptions transform(@NonNull Transformation<Bitmap> transformation) { return (GlideOptions) super.transform(transformation); }

    /**
     * Final because Java allows SafeVarargs only on methods that cannot be overridden.
     */
    @Override @SafeVarargs @SuppressWarnings("varargs") @NonNull @CheckResult public final GlideOptions transform(@NonNull Transformation<Bitmap>... transformations) { return (GlideOptions) super.transform(transformations); }

    /**
     * Deprecated, kept for callers that still use it.
     */
    @Override @SafeVarargs @SuppressWarnings("varargs") @Deprecated @NonNull @CheckResult public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transformations) { return (GlideOptions) super.transforms(transformations); }

    @Override @NonNull @CheckResult public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) { return (GlideOptions) super.optionalTransform(transformation); }

    @Override @NonNull @CheckResult public <Y> GlideOptions optionalTransform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) { return (GlideOptions) super.optionalTransform(clazz, transformation); }

    /**
     * Registers the transformation for one resource class only, so transformations for different
     * decoded types can be held side by side.
     */
    @Override @NonNull @CheckResult public <Y> GlideOptions transform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) { return (GlideOptions) super.transform(clazz, transformation); }

    @Override @NonNull @CheckResult public GlideOptions dontTransform() { return (GlideOptions) super.dontTransform(); }

    @Override @NonNull @CheckResult public GlideOptions dontAnimate() { return (GlideOptions) super.dontAnimate(); }

    /**
     * Copies the values set in the given options over this instance's; settings that the given
     * options leave unset are kept.
     */
    @Override @NonNull @CheckResult public GlideOptions apply(@NonNull BaseRequestOptions<?> options) { return (GlideOptions) super.apply(options); }

    /**
     * Freezes this instance, so later setters fail unless autoClone is also enabled.
     */
    @Override @NonNull public GlideOptions lock() { return (GlideOptions) super.lock(); }

    /**
     * Locks the instance and turns on copy-on-change, which the cached factories above rely on to
     * keep their shared instances unchanged.
     */
    @Override @NonNull public GlideOptions autoClone() { return (GlideOptions) super.autoClone(); }
}
