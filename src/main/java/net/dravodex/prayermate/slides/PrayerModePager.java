/*
 * ViewPager whose swipe paging can be switched on and off with a flag. While paging is off, both
 * touch handling and touch interception report false, so swipes do not change the page.
 */
package net.dravodex.prayermate.slides;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PrayerModePager extends ViewPager {
    /**
     * Starts true, so a new pager swipes like a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean isPagingEnabled = true;

    public PrayerModePager(Context context) {
        super(context);
    }

    public PrayerModePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is off the base handler never sees the event.
        // Exceptions from the base handler are caught and the event is reported as unhandled.
        try {
            return isPagingEnabled && super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException | NullPointerException ex) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a fake drag started in code, the pager does not intercept touches meant for its
        // children.
        if (isFakeDragging()) {
            return false;
        }
        return isPagingEnabled && super.onInterceptTouchEvent(event);

    }

    public void setPagingEnabled(boolean enabled) {
        isPagingEnabled = enabled;
    }

    public boolean isPagingEnabled() {
        return isPagingEnabled;
    }

}
