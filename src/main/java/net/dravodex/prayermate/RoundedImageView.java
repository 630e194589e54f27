package net.dravodex.prayermate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose content is clipped to a circle when the view is square, and to a rectangle
 * with rounded corners otherwise (for example a wide list background). Anything the ImageView
 * draws is clipped, so scale types, colour filters and drawables loaded later all keep the shape.
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * Corner radius for non-square views, in dp.
     */
    private static final float CORNER_RADIUS_DP = 12f;

    private final Path mClipPath = new Path();
    private final RectF mClipBounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float width = right - left;
        float height = bottom - top;

        // Nothing to clip before layout, or when the padding leaves no room.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }

        mClipPath.reset();
        if (Math.abs(width - height) < 1f) {
            mClipPath.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        } else {
            float radius = Math.min(CORNER_RADIUS_DP * getResources().getDisplayMetrics().density,
                    Math.min(width, height) / 2f);
            mClipBounds.set(left, top, right, bottom);
            mClipPath.addRoundRect(mClipBounds, radius, radius, Path.Direction.CW);
        }

        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
