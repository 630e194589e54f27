package net.dravodex.prayermate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
     * drag handle), or long-pressing the row when grip is null. The finger ends past the
     * target's middle, so the dragged row's edge crosses the target's.
     */
    public static void drag(View list, View row, View target, View grip) {
        View press = grip != null ? grip : row;
        float y = centreY(list, press);
        float endY = centreY(list, target);
        endY += Math.signum(endY - y) * target.getHeight() * 0.3f;
        drag(list, press, endY, grip == null);
    }

    /** The vertical middle of view, in list's coordinates. */
    public static float centreY(View list, View view) {
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        view.getLocationInWindow(at);
        return at[1] - origin[1] + view.getHeight() / 2f;
    }

    /** Presses the middle of press (long, or not), moves the finger to endY in list, lets go. */
    public static void drag(View list, View press, float endY, boolean longPress) {
        int[] origin = new int[2];
        int[] at = new int[2];
        list.getLocationInWindow(origin);
        press.getLocationInWindow(at);
        float x = at[0] - origin[0] + press.getWidth() / 2f;
        float y = centreY(list, press);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        }
        for (int step = 1; step <= 15; step++) {
            float stepY = y + (endY - y) * Math.min(step, 10) / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, stepY, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Draw the frame, as a screen would: drag helpers track the dragged row while drawing.
            list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
