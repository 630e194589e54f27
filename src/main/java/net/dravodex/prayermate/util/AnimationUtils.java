/*
 * Runs three short animator sets over a group of image views plus a content view. appearView grows
 * the background, overlay and outline from zero to full scale and fades the overlay in to 0.8
 * alpha. disappearOverlays shrinks and fades only the overlay, and disappearView shrinks all
 * three. Each set reports its start and end through AnimationCallback, and each end listener pins
 * the views at their final values.
 */
package net.dravodex.prayermate.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class AnimationUtils {

    /**
     * Used as the duration in milliseconds of every set below, not as a start delay.
     */
    public static final int DELAY = 200;

    /**
     * Only start and end are forwarded. Android's Animator also calls onAnimationEnd after
     * onAnimationCancel, so onAnimationFinished runs for a cancelled set too.
     */
    public interface AnimationCallback {
        void onAnimationStarted();
        void onAnimationFinished();
    }

    public static void appearView(ImageView imageBackground, View layoutContent, ImageView imageAddOverlay, ImageView imageOutlineSolid, AnimationCallback callback) {
        AnimatorSet fadeInAnimation = new AnimatorSet();
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        // Multi-value ofFloat spreads keyframes evenly over the duration. For scale, 0, 0.5, 1 is
        // a straight ramp. Overlay alpha 0, 0.5, 0.8 instead reaches 0.5 at 100 ms and 0.8 at 200
        // ms, so it rises faster in the first half.
        fadeInAnimation.playTogether(
                ObjectAnimator.ofFloat(imageBackground, "scaleX", 0.0f, 0.5f, 1.0f),
                ObjectAnimator.ofFloat(imageBackground, "scaleY", 0.0f, 0.5f, 1.0f),
                ObjectAnimator.ofFloat(imageAddOverlay, "alpha", 0.0f, 0.5f, 0.8f),
                ObjectAnimator.ofFloat(imageAddOverlay, "scaleX", 0.0f, 0.5f, 1.0f),
                ObjectAnimator.ofFloat(imageAddOverlay, "scaleY", 0.0f, 0.5f, 1.0f),
                ObjectAnimator.ofFloat(imageOutlineSolid, "scaleX", 0.0f, 0.5f, 1.0f),
                ObjectAnimator.ofFloat(imageOutlineSolid, "scaleY", 0.0f, 0.5f, 1.0f));
        fadeInAnimation.addListener (new Animator.AnimatorListener () {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End values are set by hand so the views settle in the full-size state even when
                // the set was cancelled part way, because this listener still runs then.
                imageBackground.setScaleX(1.0f);
                imageBackground.setScaleY(1.0f);
                imageAddOverlay.setAlpha(0.8f);
                imageOutlineSolid.setScaleX(1.0f);
                imageOutlineSolid.setScaleY(1.0f);
                callback.onAnimationFinished();
                layoutContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Duration set on the AnimatorSet applies to each child animator, so all seven properties
        // run over the same 200 ms.
        fadeInAnimation.setDuration(DELAY).start();
        // The content is shown as soon as the set starts, not after the grow finishes; the end
        // listener sets it visible again.
        layoutContent.setVisibility(View.VISIBLE);
    }

    /**
     * Background and outline are not touched here, and only the overlay's alpha is forced at the
     * end; its scale is left wherever the animator stopped.
     */
    public static void disappearOverlays(ImageView imageAddOverlay, AnimationCallback callback) {
        AnimatorSet fadeOutAnimations = new AnimatorSet();
        fadeOutAnimations.setInterpolator(new LinearInterpolator());
        fadeOutAnimations.playTogether(
                ObjectAnimator.ofFloat(imageAddOverlay, "scaleX", 1.0f, 0.5f, 0.0f),
                ObjectAnimator.ofFloat(imageAddOverlay, "scaleY", 1.0f, 0.5f, 0.0f),
                ObjectAnimator.ofFloat(imageAddOverlay, "alpha", 0.8f, 0.5f, 0.0f));
        fadeOutAnimations.addListener(new Animator.AnimatorListener () {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces alpha to zero so a cancelled fade does not leave the overlay partly
                // visible.
                imageAddOverlay.setAlpha(0.0f);
                callback.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeOutAnimations.setDuration(DELAY).start();
    }

    /**
     * The content view is made visible at start and right after start and is never hidden in this
     * method, so hiding it is left to whoever handles the callback.
     */
    public static void disappearView(ImageView imageBackground, View layoutContent, ImageView imageAddOverlay, ImageView imageOutlineSolid, AnimationCallback callback) {
        AnimatorSet fadeOutAnimation = new AnimatorSet();
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.playTogether(
            ObjectAnimator.ofFloat(imageBackground, "scaleX", 1.0f, 0.5f, 0.0f),
            ObjectAnimator.ofFloat(imageBackground, "scaleY", 1.0f, 0.5f, 0.0f),
            ObjectAnimator.ofFloat(imageOutlineSolid, "scaleX", 1.0f, 0.5f, 0.0f),
            ObjectAnimator.ofFloat(imageOutlineSolid, "scaleY", 1.0f, 0.5f, 0.0f),
            ObjectAnimator.ofFloat(imageAddOverlay, "scaleX", 1.0f, 0.5f, 0.0f),
            ObjectAnimator.ofFloat(imageAddOverlay, "scaleY", 1.0f, 0.5f, 0.0f),
            ObjectAnimator.ofFloat(imageAddOverlay, "alpha", 0.8f, 0.5f, 0.0f));
        fadeOutAnimation.addListener(new Animator.AnimatorListener () {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStarted();
                layoutContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Zero scale is pinned on end for the same reason as in appearView: a cancelled
                // shrink still reaches the collapsed state.
                imageBackground.setScaleX(0.0f);
                imageBackground.setScaleY(0.0f);
                imageAddOverlay.setAlpha(0.0f);
                imageOutlineSolid.setScaleX(0.0f);
                imageOutlineSolid.setScaleY(0.0f);
                callback.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeOutAnimation.setDuration(DELAY).start();
        layoutContent.setVisibility(View.VISIBLE);
    }

}
