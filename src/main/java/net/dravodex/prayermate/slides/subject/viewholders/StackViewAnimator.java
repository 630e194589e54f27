/*
 * Runs the property animations for a stack of three CardViews during drag and drop. These cover
 * picking the stack up and putting it down, shrinking it while it hovers over a drop target,
 * pulsing a target that something hovers over, and dropping it into another holder's stack.
 * setTheme must run before a pickup or put-down, because it loads the elevation dimensions and the
 * text fade gradient those animators use. startMoving records the text height in mPrevHeight and
 * caps it; finishMoving, or the delayed restore after startDropInto, lifts that cap again.
 * mCurrentMergeIntoAnimator is the only animator kept, so the target-side pulse can be cancelled.
 */
package net.dravodex.prayermate.slides.subject.viewholders;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.dravodex.prayermate.R;

public class StackViewAnimator {

    // Constants...

    private static float CARD_HIGHLIGHTED_SCALE = 1.05f;
    private static float CARD_TO_MERGE_SCALE = 0.90f;
    private static float CARD_PICKUP_INITIAL_SCALE = 0.98f;
    /**
     * Pixel cap for the text view's maxHeight while the stack is dragged, so a long text collapses
     * to a short strip.
     */
    private static int CARD_TEXT_MAX_HEIGHT_SHRUNK = 100;
    private static float STANDARD_SCALE = 1;
    private static float DRAGGING_ALPHA = 0.65f;
    private static float STANDARD_ALPHA = 1;

    // Instance Variables...

    private RelativeLayout mCardStackLayout;

    private CardView mTopCard;
    private CardView mCardStacked1; // Second card
    private CardView mCardStacked2; // Third Card

    private TextView mCardText;

    // Elevation values, loaded from the dimension resources.
    private float mBaseCardElevation;
    private float mBaseCardElevationLowered;
    private float mBaseCardElevationSelected;
    private float mSecondCardElevation;
    private float mSecondCardElevationLowered;
    private float mSecondCardElevationSelected;
    private float mThirdCardElevation;
    private float mThirdCardElevationLowered;
    private float mThirdCardElevationSelected;

    // Used for text fading.
    private GradientDrawable mGradientDrawable;

    // Used to store the text height before shrinking the `maxHeight` to `CARD_TEXT_MAX_HEIGHT_SHRUNK`.
    private int mPrevHeight;

    // Used to record the current animator when cards are being merged.
    private AnimatorSet mCurrentMergeIntoAnimator;

    // Life Cycle...

    public StackViewAnimator(RelativeLayout cardStackLayout, CardView topCard, CardView cardStacked1, CardView cardStacked2,  TextView cardText) {

        mCardStackLayout = cardStackLayout;

        mTopCard = topCard;
        mCardStacked1 = cardStacked1;
        mCardStacked2 = cardStacked2;

        mCardText = cardText;
    }


    /**
     * Builds a vertical gradient that runs from the theme's opaque card background at the bottom
     * to the same color with alpha 0 at the top. Laid over the shrunken text as a foreground, it
     * fades the text's lower edge into the card; a card color of 0xFFFAFAFA, for example, gives a
     * transparent end of 0x00FAFAFA.
     */
    public void setTheme(Resources.Theme theme, Resources res) {

        // Update the text fading.

        TypedValue typedValue = new TypedValue ();
        // Passing true follows attribute references to the final value; typedValue.data is then
        // read as a packed ARGB color.
        theme.resolveAttribute(R.attr.cardBGColor, typedValue, true);

        int color = typedValue.data;
        int startColor = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color) );
        mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color, startColor});

        setupResources(res);
    }

    private void setupResources(Resources res) {

        mBaseCardElevation = res.getDimension(R.dimen.base_card_elevation);
        mBaseCardElevationLowered = res.getDimension(R.dimen.base_card_elevation_lowered);
        mBaseCardElevationSelected = res.getDimension(R.dimen.base_card_elevation_selected);

        mSecondCardElevation = res.getDimension(R.dimen.second_card_elevation);
        mSecondCardElevationLowered = res.getDimension(R.dimen.second_card_elevation_lowered);
        mSecondCardElevationSelected = res.getDimension(R.dimen.second_card_elevation_selected);

        mThirdCardElevation = res.getDimension(R.dimen.third_card_elevation);
        mThirdCardElevationLowered = res.getDimension(R.dimen.third_card_elevation_lowered);
        mThirdCardElevationSelected = res.getDimension(R.dimen.third_card_elevation_selected);
    }


    // Animators...

    public void startMoving() {

        // The long-press haptic is sent even when the user has turned haptics off globally; then
        // the 350 ms two-phase pickup built by createStartAnimator starts.
        mTopCard.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        createStartAnimator().start();
    }

    public void finishMoving() {

        finishMoving(null);
    }

    public void finishMoving(Animator.AnimatorListener listener) {

        AnimatorSet animator = createFinishAnimator();

        // View.setForeground exists for every view only from API 23, so older devices never get
        // the gradient and there is nothing to remove; it is taken off at once, before the text
        // grows back.
        if (Build.VERSION.SDK_INT >= 23) {

            mCardText.setForeground(null);
        }

        if(listener != null) {

            // The optional listener hears when the 150 ms put-down animation ends.
            animator.addListener(listener);
        }

        animator.start();
    }

    // Animates dropping this card into the given target's card stack.
    public void startDropInto(StackViewHolder target) {

        // This stack vanishes at once and its scale is reset, so the stack that reappears after
        // the delayed restore starts at full size; the visible motion is carried by the target.
        mCardStackLayout.setVisibility(View.GONE);

        // Make sure that the scales are at their original values for the animation.
        mCardStackLayout.setScaleX(STANDARD_SCALE);
        mCardStackLayout.setScaleY(STANDARD_SCALE);

        // The card stack of the target receiving this card.
        RelativeLayout cardToReceiveStack = target.itemView.findViewById(R.id.card_stack);

        TextView cardTextBackground = target.itemView.findViewById(R.id.text);
        // Copies this card's text into the target's text view before the target animates.
        cardTextBackground.setText(mCardText.getText());

        // Move the receiving stack from this card's position back to its own while we scale it.
        float translationY = ( mCardStackLayout.getTop() + (int) mCardStackLayout.getTranslationY()) -
                (cardToReceiveStack.getTop() + cardToReceiveStack.getTranslationY());

        // translationY is the vertical gap between this stack's on-screen top and the target's.
        // For example, a top of 600 plus a translation of 40, against a target top of 200 plus 0,
        // gives 440, so the target starts 440 px lower at 0.90 scale and slides back to 0 at scale
        // 1 over 100 ms. This stack's translation is truncated to an int.
        AnimatorSet animator = makeScaleAndTranslationAnimator(cardToReceiveStack,
                CARD_TO_MERGE_SCALE,
                STANDARD_SCALE,
                translationY, 0f, 100, null);

        // Once the animation ends or is cancelled, restore the card stack.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                restoreCardStackStateAfterMerge();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                restoreCardStackStateAfterMerge();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    // Restore the original size of the card stack and display it again once animation is complete.
    private void restoreCardStackStateAfterMerge() {

        // Restore after a short delay.
        Handler handler = new Handler();
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // Looper thread such as the main thread; the 500 ms delay counts from the end or cancel of
        // the drop animation.
        handler.postDelayed(new Runnable() {
            public void run() {

                // Display the top card again, and reset its max height.
                mCardStackLayout.setVisibility(View.VISIBLE);
                mCardStackLayout.setScaleX(STANDARD_SCALE);
                mCardStackLayout.setScaleY(STANDARD_SCALE);
                // Lifts the 100 px text cap set at pickup, because this path does not itself run
                // createFinishAnimator, which would otherwise restore it.
                mCardText.setMaxHeight(Integer.MAX_VALUE);

                if (Build.VERSION.SDK_INT >= 23) {

                    mCardText.setForeground(null);
                }
            }
        }, 500);
    }


    // Animation Helpers...

    private AnimatorSet makeScaleAnimator(ViewGroup layout, float fromScale, float toScale) {

        // Defaults are 100 ms and, through the last overload, a DecelerateInterpolator, with no
        // translation.
        return makeScaleAnimator(layout, fromScale, toScale, 100);
    }

    private AnimatorSet makeScaleAnimator(ViewGroup layout, float fromScale, float toScale, int duration) {

        return makeScaleAnimator(layout, fromScale, toScale, duration, null);
    }

    private AnimatorSet makeScaleAnimator(ViewGroup layout, float fromScale, float toScale, int duration, TimeInterpolator interpolator) {

        return makeScaleAndTranslationAnimator(layout, fromScale, toScale, null, null, duration, interpolator);
    }

    // Generates a set of animations scaling `layout` on the X and Y axes and, if given, translating it on the Y axis.
    private AnimatorSet makeScaleAndTranslationAnimator(ViewGroup layout,
                                                        float fromScale,
                                                        float toScale,
                                                        Float fromTranslationY,
                                                        Float toTranslationY,
                                                        int duration,
                                                        TimeInterpolator interpolator) {

        // ObjectAnimator calls the view's setScaleX and setScaleY by property name, and the scale
        // pivots around the view's pivot point, its center by default.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(layout, "scaleX", fromScale, toScale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(layout, "scaleY", fromScale, toScale);

        AnimatorSet animator = new AnimatorSet();

        if (interpolator == null) {

            interpolator = new DecelerateInterpolator();
        }

        // An interpolator and duration set on the AnimatorSet are applied to every child
        // animation, overriding the children's own.
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);

        // Boxed Floats let null mean no vertical move; both ends must be given, and one alone is
        // ignored.
        if (fromTranslationY != null && toTranslationY != null) {

            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(layout, "translationY", fromTranslationY, toTranslationY);
            animator.playTogether(scaleXAnimator, scaleYAnimator, translationYAnimator);
        } else {

            animator.playTogether(scaleXAnimator, scaleYAnimator);
        }

        return animator;
    }

    // Scales the card stack layout down, ready to merge.
    public void startMerge() {

        // Starts from the highlighted 1.05 that the pickup ends on, whatever the current scale is.
        AnimatorSet animator = makeScaleAnimator(mCardStackLayout, CARD_HIGHLIGHTED_SCALE, CARD_TO_MERGE_SCALE);
        animator.start();
    }

    public void cancelMerge() {

        AnimatorSet animator = makeScaleAnimator(mCardStackLayout, CARD_TO_MERGE_SCALE, CARD_HIGHLIGHTED_SCALE);
        animator.start();
    }

    // Bespoke animations for when another card is being dropped onto this one.
    public void startMergeInto() {

        // Cancelling first stops two animators from writing scaleX and scaleY at once. Cancel
        // leaves the scale where it stopped, and the new animator then starts from its own fixed
        // from-value.
        if (mCurrentMergeIntoAnimator != null) {

            mCurrentMergeIntoAnimator.cancel();
        }

        // 200 ms with overshoot, so the target briefly grows past 1.05 before settling.
        mCurrentMergeIntoAnimator = makeScaleAnimator(mCardStackLayout, STANDARD_SCALE, CARD_HIGHLIGHTED_SCALE, 200, new OvershootInterpolator());
        mCurrentMergeIntoAnimator.start();
    }

    public void cancelMergeInto() {

        if (mCurrentMergeIntoAnimator != null) {

            mCurrentMergeIntoAnimator.cancel();
        }

        // Shrinks back with the default 100 ms decelerating animation and is stored so a later
        // startMergeInto can cancel it.
        mCurrentMergeIntoAnimator = makeScaleAnimator(mCardStackLayout, CARD_HIGHLIGHTED_SCALE, STANDARD_SCALE);
        mCurrentMergeIntoAnimator.start();
    }


    // Helpers...

    private AnimatorSet createStartAnimator() {

        // Store the previous height to use in the finish animator.
        mPrevHeight = mCardText.getHeight();

        // If the text view has not been laid out yet, getHeight returns 0, so the cap animates
        // from 0 to 100 and the finish animation later targets 0 before the cap is lifted.
        // Elevations are set through CardView.setCardElevation via the "cardElevation" property.
        ObjectAnimator translateZAnimator_0 = ObjectAnimator.ofFloat(mTopCard,  "cardElevation", mBaseCardElevation, mBaseCardElevationLowered);
        ObjectAnimator translateZAnimator_1 = ObjectAnimator.ofFloat(mCardStacked1,  "cardElevation", mSecondCardElevation, mSecondCardElevationLowered);
        ObjectAnimator translateZAnimator_2 = ObjectAnimator.ofFloat(mCardStacked2,  "cardElevation", mThirdCardElevation, mThirdCardElevationLowered);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mCardStackLayout, "scaleX", STANDARD_SCALE, CARD_PICKUP_INITIAL_SCALE);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mCardStackLayout, "scaleY", STANDARD_SCALE, CARD_PICKUP_INITIAL_SCALE);
        // ofInt drives TextView.setMaxHeight, which takes pixels; a 480 px text, for example,
        // drops to 100 px within the 100 ms lowering phase.
        ObjectAnimator textMaxHeightAnimator = ObjectAnimator.ofInt(mCardText, "maxHeight", mPrevHeight, CARD_TEXT_MAX_HEIGHT_SHRUNK);

        AnimatorSet lowerAnimator = new AnimatorSet();
        lowerAnimator.setInterpolator(new DecelerateInterpolator());
        lowerAnimator.setDuration(100);
        lowerAnimator.playTogether(textMaxHeightAnimator, translateZAnimator_0, translateZAnimator_1, translateZAnimator_2, scaleXAnimator, scaleYAnimator);
        lowerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The gradient goes on only after the text has shrunk, so the fade sits on the 100
                // px strip rather than on the full text.
                if (Build.VERSION.SDK_INT >= 23) {

                    mCardText.setForeground(mGradientDrawable);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });

        ObjectAnimator liftZAnimator_0 = ObjectAnimator.ofFloat(mTopCard, "cardElevation", mBaseCardElevationLowered, mBaseCardElevationSelected);
        ObjectAnimator liftZAnimator_1 = ObjectAnimator.ofFloat(mCardStacked1, "cardElevation", mSecondCardElevationLowered, mSecondCardElevationSelected);
        ObjectAnimator liftZAnimator_2 = ObjectAnimator.ofFloat(mCardStacked2, "cardElevation", mThirdCardElevationLowered, mThirdCardElevationSelected);
        ObjectAnimator scaleIncreaseXAnimator = ObjectAnimator.ofFloat(mCardStackLayout, "scaleX", CARD_PICKUP_INITIAL_SCALE, CARD_HIGHLIGHTED_SCALE);
        ObjectAnimator scaleIncreaseYAnimator = ObjectAnimator.ofFloat(mCardStackLayout, "scaleY", CARD_PICKUP_INITIAL_SCALE, CARD_HIGHLIGHTED_SCALE);

        // Translucency begins in the lift phase, 100 ms after the pickup starts.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mCardStackLayout, "alpha", STANDARD_ALPHA, DRAGGING_ALPHA);

        // Animate lifting the view more slowly than lowering it, with an overshoot interpolation.
        AnimatorSet liftAnimator = new AnimatorSet();
        liftAnimator.setInterpolator(new OvershootInterpolator());
        liftAnimator.setDuration(250);
        liftAnimator.playTogether(liftZAnimator_0, liftZAnimator_1, liftZAnimator_2, scaleIncreaseXAnimator, scaleIncreaseYAnimator, fadeAnimator);

        AnimatorSet animator = new AnimatorSet();
        // A 100 ms press down to 0.98 is followed by a 250 ms rise to 1.05, 350 ms in total; the
        // gradient listener belongs to the first phase only.
        animator.playSequentially(lowerAnimator, liftAnimator);

        return animator;
    }

    private AnimatorSet createFinishAnimator() {

        // Reverses the pickup from its end state in one 150 ms set: elevations go from selected
        // back to resting, scale from 1.05 to 1 and alpha from 0.65 to 1, skipping the lowered
        // elevations.
        ObjectAnimator translateZAnimator_0 = ObjectAnimator.ofFloat(mTopCard,  "cardElevation", mBaseCardElevationSelected, mBaseCardElevation);
        ObjectAnimator translateZAnimator_1 = ObjectAnimator.ofFloat(mCardStacked1,  "cardElevation", mSecondCardElevationSelected, mSecondCardElevation);
        ObjectAnimator translateZAnimator_2 = ObjectAnimator.ofFloat(mCardStacked2,  "cardElevation", mThirdCardElevationSelected, mThirdCardElevation);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mCardStackLayout, "scaleX", CARD_HIGHLIGHTED_SCALE, STANDARD_SCALE);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mCardStackLayout, "scaleY", CARD_HIGHLIGHTED_SCALE, STANDARD_SCALE);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mCardStackLayout, "alpha", DRAGGING_ALPHA, STANDARD_ALPHA);
        // Grows the text back to the height recorded by the last createStartAnimator; without a
        // prior pickup, mPrevHeight holds an earlier value, or 0 if there was none.
        ObjectAnimator textMaxHeightAnimator = ObjectAnimator.ofInt(mCardText, "maxHeight", CARD_TEXT_MAX_HEIGHT_SHRUNK, mPrevHeight);

        AnimatorSet animator = new AnimatorSet();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(150);
        animator.playTogether(textMaxHeightAnimator, scaleXAnimator, scaleYAnimator, translateZAnimator_0, translateZAnimator_1, translateZAnimator_2, fadeAnimator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Lifts the cap once the text is back at mPrevHeight, so it can grow with new
                // content.
                mCardText.setMaxHeight(Integer.MAX_VALUE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });

        return animator;
    }
}
