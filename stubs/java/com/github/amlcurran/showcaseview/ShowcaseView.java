// Stand-in for ShowcaseView (com.github.amlcurran.showcaseview), written for this project; not the
// library's code.
package com.github.amlcurran.showcaseview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.Target;

/**
 * A coach-mark overlay over the whole activity window. It dims the screen except for a circle
 * round the target and shows a title, a text and one button. The text and button sit in the half
 * of the screen away from the circle. Built with {@link Builder}; nothing appears until
 * {@link #show()}.
 * <p>
 * Touches on the button go to the Builder's click listener. Other touches are consumed and
 * reported as blocked while touches are blocked; otherwise they are reported as not blocked and
 * pass on to the views below.
 */
public class ShowcaseView extends FrameLayout {

    private static final int DEFAULT_OVERLAY_COLOUR = 0xCC000000;
    private static final int DEFAULT_TEXT_COLOUR = Color.WHITE;
    private static final long MOVE_DURATION_MS = 300;

    // Read by setStyle; obtainStyledAttributes wants the ids in ascending order.
    private static final int[] STYLE_ATTRS = {android.R.attr.colorBackground, android.R.attr.textColor};

    private final Activity activity;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path overlayPath = new Path();
    private final int[] ownLocation = new int[2];
    private final LinearLayout textBlock;
    private final TextView titleView;
    private final TextView textView;
    private final Button button;

    private Target target;
    private boolean hasActionBar;
    private boolean blockAllTouches;
    private OnShowcaseEventListener listener = new SimpleShowcaseEventListener();

    // While setShowcase animates, the circle moves from this centre (in this view's coordinates)
    // and radius to the new target's.
    private Point fromPoint;
    private int fromRadius;
    private float moveFraction = 1f;
    private ValueAnimator moveAnimator;

    ShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        // Keeps the text and button clear of the status and navigation bars.
        setFitsSystemWindows(true);
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
        overlayPaint.setColor(DEFAULT_OVERLAY_COLOUR);

        float density = getResources().getDisplayMetrics().density;
        int margin = Math.round(16 * density);

        titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColour(DEFAULT_TEXT_COLOUR);

        button = new Button(activity);
        button.setText(android.R.string.ok);

        textBlock = new LinearLayout(activity);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        textBlock.setPadding(margin, margin, margin, margin);
        textBlock.addView(titleView);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = Math.round(8 * density);
        textBlock.addView(textView, textParams);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = margin;
        buttonParams.gravity = Gravity.END;
        textBlock.addView(button, buttonParams);
        addView(textBlock, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Adds the overlay over the activity's decor view (once) and makes it visible.
     */
    public void show() {
        if (getParent() == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            requestApplyInsets();
        }
        placeText();
        setVisibility(VISIBLE);
        listener.onShowcaseViewShow(this);
    }

    /**
     * Hides the overlay at once (so it takes no more touches) and takes it out of the window on
     * the next turn of the main loop, since hide() may be called from inside this view's own touch
     * handling.
     */
    public void hide() {
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        listener.onShowcaseViewHide(this);
        setVisibility(GONE);
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            listener.onShowcaseViewDidHide(this);
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.removeView(ShowcaseView.this);
                listener.onShowcaseViewDidHide(ShowcaseView.this);
            }
        });
    }

    /**
     * Moves the circle to newTarget; with animate, it slides there from the current target.
     */
    public void setShowcase(Target newTarget, boolean animate) {
        if (moveAnimator != null) {
            moveAnimator.cancel();
            moveAnimator = null;
        }
        Point from = targetCentre();
        int fromR = (target != null) ? target.getRadius() : 0;
        target = newTarget;
        placeText();
        if (animate && from != null && getParent() != null) {
            fromPoint = from;
            fromRadius = fromR;
            moveFraction = 0f;
            moveAnimator = ValueAnimator.ofFloat(0f, 1f);
            moveAnimator.setDuration(MOVE_DURATION_MS);
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            moveAnimator.start();
        } else {
            moveFraction = 1f;
            invalidate();
        }
    }

    public void setContentTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContentText(CharSequence text) {
        textView.setText(text);
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    /**
     * true: touches outside the button are consumed and reported as blocked. false: they are
     * reported as not blocked and reach the views below.
     */
    public void setBlockAllTouches(boolean blockAllTouches) {
        this.blockAllTouches = blockAllTouches;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        overlayPath.rewind();
        overlayPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        Point centre = targetCentre();
        if (centre != null) {
            float x = centre.x;
            float y = centre.y;
            float radius = target.getRadius();
            if (moveFraction < 1f && fromPoint != null) {
                x = fromPoint.x + (x - fromPoint.x) * moveFraction;
                y = fromPoint.y + (y - fromPoint.y) * moveFraction;
                radius = fromRadius + (radius - fromRadius) * moveFraction;
            }
            overlayPath.addCircle(x, y, radius, Path.Direction.CW);
        }
        // Even-odd filling leaves the circle undimmed.
        canvas.drawPath(overlayPath, overlayPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches outside the button get here; the button takes its own.
        if (blockAllTouches) {
            listener.onShowcaseViewTouchBlocked(event);
            return true;
        }
        listener.onShowcaseViewTouchNotBlocked(event);
        return false;
    }

    /**
     * The target's centre in this view's coordinates, or null when there is no target point.
     */
    private Point targetCentre() {
        Point point = (target != null) ? target.getPoint() : null;
        if (point == null) {
            return null;
        }
        getLocationInWindow(ownLocation);
        point.offset(-ownLocation[0], -ownLocation[1]);
        return point;
    }

    /**
     * Puts the text and button at the top when the circle is in the lower half of the window, at
     * the bottom otherwise. At the top they go below the action bar when there is one.
     */
    private void placeText() {
        Point point = (target != null) ? target.getPoint() : null;
        // The decor view fills the window, so window coordinates are its coordinates.
        View decor = activity.getWindow().getDecorView();
        boolean atTop = point == null || point.y > decor.getHeight() / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textBlock.getLayoutParams();
        params.gravity = atTop ? Gravity.TOP : Gravity.BOTTOM;
        params.topMargin = (atTop && hasActionBar) ? actionBarHeight() : 0;
        textBlock.setLayoutParams(params);
    }

    private int actionBarHeight() {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    private void setTextColour(int colour) {
        titleView.setTextColor(colour);
        textView.setTextColor(colour);
    }

    /**
     * Reads android:colorBackground (the dimming colour) and android:textColor (title and text)
     * from styleRes; an item the style leaves out keeps its default.
     */
    private void applyStyle(int styleRes) {
        TypedArray a = getContext().obtainStyledAttributes(styleRes, STYLE_ATTRS);
        overlayPaint.setColor(a.getColor(0, DEFAULT_OVERLAY_COLOUR));
        setTextColour(a.getColor(1, DEFAULT_TEXT_COLOUR));
        a.recycle();
    }

    /**
     * Sets up a ShowcaseView; build() returns it without showing it.
     */
    public static class Builder {

        private final ShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new ShowcaseView(activity);
        }

        /**
         * Accepted for the callers; the stand-in draws one kind of showcase only.
         */
        public Builder withNewStyleShowcase() {
            return this;
        }

        public Builder setTarget(Target target) {
            showcaseView.setShowcase(target, false);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            showcaseView.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        /**
         * Called when the button is clicked, with the button as the view.
         */
        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            showcaseView.button.setOnClickListener(onClickListener);
            return this;
        }

        /**
         * true keeps the text, when shown at the top, below the action bar's height.
         */
        public Builder setHasActionBar(boolean hasActionBar) {
            showcaseView.hasActionBar = hasActionBar;
            return this;
        }

        public Builder setShowcaseEventListener(OnShowcaseEventListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        public Builder setStyle(int styleRes) {
            showcaseView.applyStyle(styleRes);
            return this;
        }

        public Builder blockAllTouches() {
            showcaseView.setBlockAllTouches(true);
            return this;
        }

        public ShowcaseView build() {
            return showcaseView;
        }
    }
}
