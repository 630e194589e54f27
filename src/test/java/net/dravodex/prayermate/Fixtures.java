package net.dravodex.prayermate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

/** Input made for the tests: lists of subjects with one card each. */
public final class Fixtures {

    private Fixtures() {
    }

    public static Category list(String name, String... subjects) {
        Context context = AppHost.app();
        Category list = Category.createCategory();
        list.setName(name);
        list.update();
        for (String subjectName : subjects) {
            Subject subject = Subject.createSubject(context, false);
            subject.setName(subjectName);
            subject.setCategory(list);
            subject.update();
            Card card = Card.createCardForSubject(context, subject, 0);
            card.setText("Pray for " + subjectName);
            card.update();
        }
        return list;
    }

    /** The shown view under root whose text is the given text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text, the nearest of its parents that takes clicks, or its list row. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags a row of a RecyclerView onto another row with touch events: pressing the grip (a
     * drag handle), or long-pressing the row when grip is null.
     */
    public static void drag(View list, View row, View target, View grip) {
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        View press = grip != null ? grip : row;
        press.getLocationInWindow(at);
        float x = at[0] - origin[0] + press.getWidth() / 2f;
        float y = at[1] - origin[1] + press.getHeight() / 2f;
        target.getLocationInWindow(at);
        // Past the target's middle, so the dragged row's edge crosses the target's.
        float endY = at[1] - origin[1] + target.getHeight() / 2f;
        endY += Math.signum(endY - y) * target.getHeight() * 0.3f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (grip == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        }
        for (int step = 1; step <= 15; step++) {
            float stepY = y + (endY - y) * Math.min(step, 10) / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, stepY, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
