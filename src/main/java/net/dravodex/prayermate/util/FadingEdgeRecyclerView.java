/*
 * RecyclerView whose fading edges follow the scroll position of a LinearLayoutManager. The top
 * edge fades fully once the first item has scrolled out and partly while it is moving out of view.
 * The bottom edge fades partly while the last item overflows the padded bottom. Fading is drawn
 * offset by the padding.
 */
package net.dravodex.prayermate.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class FadingEdgeRecyclerView extends RecyclerView {

    public FadingEdgeRecyclerView(Context context) {
        super(context);
    }

    public FadingEdgeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingEdgeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Only a LinearLayoutManager can report the first visible position; any other manager gets
        // a full top fade.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() >= 1) {
                return 1f;
            } else {
                int length = getChildCount();
                float strength = super.getTopFadingEdgeStrength();
                if (length == 0) {
                    return strength;
                }

                int children = 0;
                // Fraction of the fade length by which the first child's top, less its top margin,
                // sits above zero. Example: top -20, margin 0 and fade length 40 give 0.5. A child
                // still fully in view has a top of zero or more, so the value is zero or negative.
                return -(getChildAt(children).getTop() - ((ViewGroup.MarginLayoutParams) getChildAt(children).getLayoutParams()).topMargin) / (float) getVerticalFadingEdgeLength();
            }
        } else {
            return 1f;
        }
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        int length = getChildCount();
        float strength = super.getBottomFadingEdgeStrength();
        if (length == 0) return strength;

        // Casts without checking, so this view needs a LinearLayoutManager and an adapter. While
        // items remain below the last visible one, the superclass strength is returned unchanged.
        if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() + 1 < getAdapter().getItemCount()) return strength;
        int children = 0;
        if (children + length - 1 < getChildCount() - 1) {
            return 1f;
        } else {
            children = length - 1;
            int bottom = getChildAt(children).getBottom();
            int height = getHeight();
            float fadingEdge = getVerticalFadingEdgeLength();
            // Example: height 1000, bottom padding 20, last child bottom 1000 and fade length 40
            // give (1000 - 1000 + 20) / 40 = 0.5. A last child inside the padded area keeps the
            // superclass value.
            if (bottom > height - getPaddingBottom()) {
                strength = (float) (bottom - height + getPaddingBottom()) / fadingEdge;
            }
            return strength;
        }
    }

    /**
     * With isPaddingOffsetRequired true, View shifts its fading-edge drawing by these offsets: up
     * by the top padding and down by the bottom padding.
     */
    @Override
    protected int getTopPaddingOffset() {
        return -getPaddingTop();
    }

    @Override
    protected int getBottomPaddingOffset() {
        return getPaddingBottom();
    }

    @Override
    protected boolean isPaddingOffsetRequired() {
        return true;
    }

}
