// Stand-in for QuickScroll (com.andraskindler.quickscroll), written for this project; not the
// library's code.
package com.andraskindler.quickscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A fast-scroll strip beside a list: touching or dragging at some height scrolls the list to the
 * row at the same fraction of its length. It draws nothing and shows no popup; the popup
 * settings are accepted and not used.
 */
public class QuickScroll extends View {

    public static final int BLUE_LIGHT = 0xFF33B5E5;
    public static final int BLUE_LIGHT_SEMITRANSPARENT = 0x8033B5E5;

    private ListView mList;
    private Scrollable mScrollable;

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * type and style choose the library's look; this stand-in has only one.
     */
    public void init(int type, ListView list, Scrollable scrollable, int style) {
        mList = list;
        mScrollable = scrollable;
    }

    public void setFixedSize(int length) {
    }

    public void setPopupColor(int backgroundColor, int borderColor, int borderWidthDp, int textColor, float textSize) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mList == null || mList.getAdapter() == null || getHeight() == 0)
            return false;
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
            return action == MotionEvent.ACTION_UP;
        int count = mList.getAdapter().getCount();
        if (count == 0)
            return true;
        float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int row = Math.min(count - 1, (int) (fraction * count));
        mList.setSelection(mScrollable.getScrollPosition(row, 0));
        return true;
    }
}
