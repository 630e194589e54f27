package net.dravodex.prayermate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.standin.AuthorizePage;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import net.dravodex.prayermate.activities.DropboxLoginActivity;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PMFlutterActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the user and the screens outside the app for the import, export and Dropbox tests.
 */
public final class BackupDriver {

    private BackupDriver() {
    }

    /** Runs the main looper until the condition holds; background work gets up to 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Brings up the activity that host started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Activity host) throws Exception {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : host.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<T> type = (Class<T>) Class.forName(name);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Hands the finished child's result back to host, as the system would. */
    public static void answer(Activity host, Activity child) {
        shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers host's request for a file (a chooser or picker) with the given file. */
    public static void pick(Activity host, File file) {
        pick(host, uriOf(file));
    }

    public static void pick(Activity host, Uri file) {
        Intent request = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on screen. */
    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file in the app's files folder, served through the app's FileProvider. */
    public static File file(String name, String contents) throws Exception {
        File file = new File(AppHost.app().getFilesDir(), name);
        Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static Uri uriOf(File file) {
        return FileProvider.getUriForFile(AppHost.app(), AppHost.app().getPackageName() + ".fileprovider", file);
    }

    public static String read(Uri uri) throws Exception {
        try (InputStream in = AppHost.app().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Clicks the list row showing label, as a tap on it would. */
    public static void clickRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Item2 && label.equals(String.valueOf(((Item2) item).label))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + label);
    }

    /** Starts the app with the new (Flutter) interface and returns that interface. */
    public static PMFlutterActivity startNewInterface() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean(Constants.USING_NEW_UI, true).commit();
        MainActivity main = AppHost.start();
        return BackupDriver.<PMFlutterActivity>open(main).get();
    }

    /** Plays the Dart side calling method on the app's channel; the app starts its screen on main. */
    public static void callFromDart(PMFlutterActivity flutter, String method, Map<String, Object> arguments) {
        flutter.getFlutterEngine().getDartExecutor().callFromDart("PrayerMateChannel/get", new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    public void success(Object result) {
                    }

                    public void error(String code, String message, Object details) {
                        fail(code + ": " + message);
                    }

                    public void notImplemented() {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two lists of subjects, each subject with one card: list -> subject -> card text. */
    public static void makeLists() {
        makeList("Family", "Anna", "Health", "Ben", "Exams");
        makeList("Church", "Pastor", "Wisdom");
    }

    private static void makeList(String name, String... subjectsAndCards) {
        Category category = Category.createCategory();
        category.setName(name);
        category.update();
        for (int i = 0; i < subjectsAndCards.length; i += 2) {
            Subject subject = Subject.createSubject(AppHost.app(), true);
            subject.setName(subjectsAndCards[i]);
            subject.setCategory(category);
            subject.update();
            Card card = subject.getAnyCard();
            card.setText(subjectsAndCards[i + 1]);
            card.update();
        }
    }

    /** Every list by name, with its subjects and their card texts, read afresh. */
    public static Map<String, Map<String, List<String>>> lists() {
        Map<String, Map<String, List<String>>> lists = new TreeMap<>();
        for (Category category : Category.getCategoriesOrderedByOrderAndCreation()) {
            category.resetSubjects();
            Map<String, List<String>> subjects = new TreeMap<>();
            for (Subject subject : category.getSubjects()) {
                subject.resetCards();
                List<String> cards = new ArrayList<>();
                for (Card card : subject.getCards())
                    cards.add(card.getText());
                Collections.sort(cards);
                subjects.put(subject.getName(), cards);
            }
            lists.put(category.getName(), subjects);
        }
        return lists;
    }

    /**
     * Plays the Dropbox sign-in that host asked for: the SDK's screen opens Dropbox's page (the
     * stand-in), which sends back a token; the link screen's result goes back to host.
     */
    public static void signInToDropbox(Activity host) throws Exception {
        ActivityController<DropboxLoginActivity> login = open(host);
        ActivityController<AuthActivity> auth = open(login.get());
        ActivityController<AuthorizePage> page = open(auth.get());
        auth.newIntent(shadowOf(page.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        login.pause().resume();
        answer(host, login.get());
    }
}
