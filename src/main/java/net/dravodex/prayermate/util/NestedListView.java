package net.dravodex.prayermate.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

/**
 * A ListView that can sit inside a scrolling parent. There it measures every row and takes the
 * full height they need, so the parent does the scrolling. Elsewhere it behaves like a plain
 * ListView.
 */
public class NestedListView extends ListView {

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True when an ancestor scrolls vertically. Subclasses that always sit in a scrolling parent
     * return true directly.
     */
    protected boolean nestedScrollViewNecessary() {
        ViewParent parent = getParent();
        while (parent instanceof View) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (nestedScrollViewNecessary()) {
            // AT_MOST with a size larger than any screen makes ListView measure all of
            // its rows instead of only those that fit.
            int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandedHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
