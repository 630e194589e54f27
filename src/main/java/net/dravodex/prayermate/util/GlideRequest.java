/*
 * RequestBuilder subclass that redeclares every chaining method with a GlideRequest return type,
 * so a chain started on it keeps this type to the end. Each override calls the superclass and
 * casts the result. The casts hold because those methods return this builder or a clone of it, and
 * a clone keeps the GlideRequest runtime class. Configuration builds up on the instance until load
 * and into start a request; the class keeps no state of its own.
 */
package net.dravodex.prayermate.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Copies the other builder's settings into a new request whose result type is transcodeClass.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) { super(transcodeClass, other); }

    /**
     * Binds a fresh request to the Glide instance, the RequestManager that tracks its lifecycle,
     * and the context used to resolve resources.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) { super(glide, requestManager, transcodeClass, context); }

    /**
     * Builds a File-typed copy of this request and applies the inherited download-only options, so
     * the source is fetched into the cache instead of decoded for display.
     */
    @NonNull @Override protected GlideRequest<File> getDownloadOnlyRequest() { return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS); }

    /**
     * Scales the requested size by this factor; Glide rejects values outside 0 to 1.
     */
    @NonNull @Override public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) { return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier); }

    /**
     * These two choose which executor pool runs the load, the unlimited source pool or the
     * animation pool.
     */
    @NonNull @Override public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) { return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag); }

    @NonNull @Override public GlideRequest<TranscodeType> useAnimationPool(boolean flag) { return (GlideRequest<TranscodeType>) super.useAnimationPool(flag); }

    /**
     * When true the load fails instead of going to the network or source if the resource is not
     * already cached.
     */
    @NonNull @Override public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) { return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag); }

    @NonNull @Override public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) { return (GlideRequest<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy); }

    @NonNull @Override public GlideRequest<TranscodeType> priority(@NonNull Priority priority) { return (GlideRequest<TranscodeType>) super.priority(priority); }

    /**
     * Shown while the load runs.
     */
    @NonNull @Override public GlideRequest<TranscodeType> placeholder(Drawable drawable) { return (GlideRequest<TranscodeType>) super.placeholder(drawable); }

    @NonNull @Override public GlideRequest<TranscodeType> placeholder(int resourceId) { return (GlideRequest<TranscodeType>) super.placeholder(resourceId); }

    /**
     * Shown when the model passed to load is null.
     */
    @NonNull @Override public GlideRequest<TranscodeType> fallback(Drawable drawable) { return (GlideRequest<TranscodeType>) super.fallback(drawable); }

    @NonNull @Override public GlideRequest<TranscodeType> fallback(int resourceId) { return (GlideRequest<TranscodeType>) super.fallback(resourceId); }

    /**
     * Shown when the load fails; error(RequestBuilder) further down runs a whole fallback request
     * instead.
     */
    @NonNull @Override public GlideRequest<TranscodeType> error(Drawable drawable) { return (GlideRequest<TranscodeType>) super.error(drawable); }

    @NonNull @Override public GlideRequest<TranscodeType> error(int resourceId) { return (GlideRequest<TranscodeType>) super.error(resourceId); }

    @NonNull @Override public GlideRequest<TranscodeType> theme(Resources.Theme theme) { return (GlideRequest<TranscodeType>) super.theme(theme); }

    /**
     * Skipping the memory cache still leaves disk caching under diskCacheStrategy.
     */
    @NonNull @Override public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) { return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache); }

    /**
     * Fixes the target size in pixels instead of measuring the target; the single-argument form
     * uses one value for both width and height.
     */
    @NonNull @Override public GlideRequest<TranscodeType> override(int width, int height) { return (GlideRequest<TranscodeType>) super.override(width, height); }

    @NonNull @Override public GlideRequest<TranscodeType> override(int size) { return (GlideRequest<TranscodeType>) super.override(size); }

    /**
     * Mixed into the cache key so that a changed signature invalidates earlier cached entries for
     * the same model.
     */
    @NonNull @Override public GlideRequest<TranscodeType> signature(@NonNull Key signature) { return (GlideRequest<TranscodeType>) super.signature(signature); }

    @NonNull @Override public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y y) { return (GlideRequest<TranscodeType>) super.set(option, y); }

    /**
     * Sets the resource class to decode into, which can differ from TranscodeType before
     * transcoding.
     */
    @NonNull @Override public GlideRequest<TranscodeType> decode(@NonNull Class<?> resourceClass) { return (GlideRequest<TranscodeType>) super.decode(resourceClass); }

    /**
     * Format and quality (0 to 100) apply when Glide encodes transformed bitmaps into its disk
     * cache.
     */
    @NonNull @Override public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) { return (GlideRequest<TranscodeType>) super.encodeFormat(format); }

    @NonNull @Override public GlideRequest<TranscodeType> encodeQuality(int quality) { return (GlideRequest<TranscodeType>) super.encodeQuality(quality); }

    /**
     * Chooses the video frame, in microseconds, to decode when the model is a video.
     */
    @NonNull @Override public GlideRequest<TranscodeType> frame(long frameTimeMicros) { return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros); }

    @NonNull @Override public GlideRequest<TranscodeType> format(@NonNull DecodeFormat format) { return (GlideRequest<TranscodeType>) super.format(format); }

    @NonNull @Override public GlideRequest<TranscodeType> disallowHardwareConfig() { return (GlideRequest<TranscodeType>) super.disallowHardwareConfig(); }

    @NonNull @Override public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) { return (GlideRequest<TranscodeType>) super.downsample(strategy); }

    /**
     * Timeout in milliseconds for remote loads.
     */
    @NonNull @Override public GlideRequest<TranscodeType> timeout(int timeout) { return (GlideRequest<TranscodeType>) super.timeout(timeout); }

    /**
     * Each optional variant skips resource types it cannot transform; the plain form makes the
     * transformation required, so an unsupported type fails the load.
     */
    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> optionalCenterCrop() { return (GlideRequest<TranscodeType>) super.optionalCenterCrop(); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> centerCrop() { return (GlideRequest<TranscodeType>) super.centerCrop(); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> optionalFitCenter() { return (GlideRequest<TranscodeType>) super.optionalFitCenter(); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> fitCenter(){ return (GlideRequest<TranscodeType>) super.fitCenter(); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> optionalCenterInside() { return (GlideRequest<TranscodeType>) super.optionalCenterInside(); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> centerInside() { return (GlideRequest<TranscodeType>) super.centerInside(); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> optionalCircleCrop() { return (GlideRequest<TranscodeType>) super.optionalCircleCrop(); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> circleCrop() { return (GlideRequest<TranscodeType>) super.circleCrop(); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) { return (GlideRequest<TranscodeType>) super.transform(transformation); }

    /**
     * Several bitmap transformations are applied in order as one combined transformation; the
     * deprecated transforms below does the same.
     */
    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) { return (GlideRequest<TranscodeType>) super.transform(transformations); }

    @NonNull @Deprecated @Override @SuppressWarnings({"unchecked", "varargs"}) @CheckResult public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) { return (GlideRequest<TranscodeType>) super.transforms(transformations); }

    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) { return (GlideRequest<TranscodeType>) super.optionalTransform(transformation); }

    /**
     * Per-resource-class transformations, for types other than Bitmap.
     */
    @NonNull @Override @CheckResult public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) { return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation); }

    @NonNull @Override @CheckResult public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) { return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation); }

    /**
     * Clears any transformations set so far, including ones from apply.
     */
    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> dontTransform() { return (GlideRequest<TranscodeType>) super.dontTransform(); }

    /**
     * Turns off transitions and animated resources for this load.
     */
    @NonNull @Override @CheckResult public GlideRequest<TranscodeType> dontAnimate() { return (GlideRequest<TranscodeType>) super.dontAnimate(); }

    /**
     * Merges another set of request options into this builder; later calls can still change them.
     */
    @NonNull @Override public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) { return (GlideRequest<TranscodeType>) super.apply(requestOptions); }

    @NonNull @Override public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> options) { return (GlideRequest<TranscodeType>) super.transition(options); }

    /**
     * listener replaces any listeners already set, while addListener appends to them.
     */
    @NonNull @Override public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) { return (GlideRequest<TranscodeType>) super.listener(listener); }

    @NonNull @Override public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) { return (GlideRequest<TranscodeType>) super.addListener(listener); }

    /**
     * Starts this separate request only if the main one fails.
     */
    @NonNull @Override public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> builder) { return (GlideRequest<TranscodeType>) super.error(builder); }

    /**
     * The thumbnail request runs alongside the main one and is shown until the main result
     * arrives.
     */
    @NonNull @Override public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> builder) { return (GlideRequest<TranscodeType>) super.thumbnail(builder); }

    @NonNull @Override @SafeVarargs public final GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... builders) { return (GlideRequest<TranscodeType>) super.thumbnail(builders); }

    /**
     * Loads this same request at the given fraction of the target size as its thumbnail.
     */
    @NonNull @Override public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) { return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier); }

    /**
     * Each load overload sets the model; the request starts only once into or submit is called on
     * the builder.
     */
    @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable Object model) { return (GlideRequest<TranscodeType>) super.load(model); }

    @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) { return (GlideRequest<TranscodeType>) super.load(bitmap); }

    @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) { return (GlideRequest<TranscodeType>) super.load(drawable); }

    @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable String string) { return (GlideRequest<TranscodeType>) super.load(string); }

    @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable Uri uri) { return (GlideRequest<TranscodeType>) super.load(uri); }

    @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable File file) { return (GlideRequest<TranscodeType>) super.load(file); }

    /**
     * An Integer is taken as an Android resource id.
     */
    @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable Integer resourceId) { return (GlideRequest<TranscodeType>) super.load(resourceId); }

    @Deprecated @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable URL url) { return (GlideRequest<TranscodeType>) super.load(url); }

    @NonNull @Override public GlideRequest<TranscodeType> load(@Nullable byte[] model) { return (GlideRequest<TranscodeType>) super.load(model); }

    /**
     * Returns a separate builder, so two requests can diverge from a shared base without changing
     * each other.
     */
    @NonNull @Override public GlideRequest<TranscodeType> clone() { return (GlideRequest<TranscodeType>) super.clone(); }

}
