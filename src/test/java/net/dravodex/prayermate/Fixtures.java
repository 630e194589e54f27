package net.dravodex.prayermate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
