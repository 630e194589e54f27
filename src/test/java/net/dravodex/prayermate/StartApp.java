package net.dravodex.prayermate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.stubs.ContactsStandIn;
import net.dravodex.prayermate.stubs.SearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app as its host does, on a fresh app data directory,
 * and prints the activity that is showing and the texts on its screen, and writes a PNG of it.
 * System properties: start.list="List:Subject,Subject" fills the database first; start.contacts=
 * "Name Surname,Name" gives the device those contacts; start.click="text|text" then taps the views
 * showing those texts in turn, printing the screen after each; start.png names the picture.
 * It is left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String list = System.getProperty("start.list", "");
        if (!list.isEmpty()) {
            AppHost.installProviders();
            Category category = Category.createCategory();
            category.setName(list.substring(0, list.indexOf(':')));
            category.update();
            for (String name : list.substring(list.indexOf(':') + 1).split(",")) {
                Subject subject = Subject.createSubject(AppHost.app(), false);
                subject.setName(name);
                subject.setCategory(category);
                subject.update();
                Card card = Card.createCardForSubject(AppHost.app(), subject, 0);
                card.setText("Pray for " + name);
                card.update();
            }
        }
        // The organisation search and the device's contacts are answered by their stand-ins, and
        // the device is online with the content hosts (galleries, packs, feeds) answered by theirs.
        SearchServer.start();
        Net.serveContent();
        ContactsStandIn contacts = Robolectric.buildContentProvider(ContactsStandIn.class).create(ContactsContract.AUTHORITY).get();
        String[] names = System.getProperty("start.contacts", "").split(",");
        for (int i = 0; i < names.length; i++) {
            if (!names[i].isEmpty()) {
                contacts.addName(i + 1, names[i], names[i].split(" ")[0], null);
            }
        }
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity activity = AppHost.start();
        print(activity);
        for (String click : System.getProperty("start.click", "").split("\\|")) {
            if (click.isEmpty()) {
                continue;
            }
            View target = find(activity.getWindow().getDecorView(), click);
            System.out.println("> tapping \"" + click + "\"" + (target == null ? ": not on screen" : ""));
            if (target == null) {
                break;
            }
            tap(target);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(activity);
        }
        Bitmap bitmap = draw(activity);
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png);
    }

    /** Draws the screen; drawing also runs the scrolls that are under way, as on a device. */
    private static Bitmap draw(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void print(Activity activity) {
        draw(activity);
        System.out.println("resumed activity: " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static void collect(View view, List<String> texts) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps a view as a finger would: its clickable ancestor, or its row in a list. */
    private static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!onScreen(view)) {
            return null;
        }
        if (view instanceof TextView
                && ((TextView) view).getText().toString().toLowerCase().contains(text.toLowerCase())) {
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
