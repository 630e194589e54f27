/*
 * Reads and taps screens the way a user would, by walking the window's view tree depth-first from
 * the decor view. Views that are not VISIBLE are skipped together with everything inside them. The
 * main looper is run before each read and after each tap, so posted layout work and click effects
 * are in place.
 */
package net.dravodex.prayermate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a user sees and taps on a screen: the texts shown, and the view that shows a text. */
public final class Screen {

    private Screen() {
    }

    public static List<String> texts(Activity activity) {
        // Runs pending main-looper work first, so texts set by posted work are included.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Taps the nearest clickable view around the first text containing text. */
    public static void click(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not on screen: " + texts(activity));
        }
        // Climbs towards the root until it reaches a clickable view; it stops at the top view,
        // whose parent is not a View.
        while (!view.isClickable() && view.getParent() instanceof View) {
            // A row inside a list is handed to the list's item click with its position and id,
            // because the row itself is not clickable.
            if (view.getParent() instanceof AdapterView) {
                // a list row: the list hears the tap
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) view.getParent();
        }
        // If no clickable ancestor was found, the topmost view reached gets the click.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, so nothing inside it is read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so the list holds only texts a user can read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is a case-sensitive substring, so "Ann" finds a view showing "Anna"; the first
        // match in depth-first order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
