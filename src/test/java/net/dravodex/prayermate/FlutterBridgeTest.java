/*
 * Drives the app's channel to its new UI from the JVM, with no Dart code running. The first test
 * switches to the new UI through the settings screens, checks that a relaunch through
 * SplashActivity was queued, and starts the app again so that MainActivity opens
 * PMFlutterActivity. It then sends method calls with call() and checks each effect against the
 * database models or the answer text. The flutter field is the state both tests share with call(),
 * so each test must build the activity before its first call.
 */
package net.dravodex.prayermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.activities.PMFlutterActivity;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.AdvancedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Dart side of the new UI: switches the app to it, then sends method calls through
 * "PrayerMateChannel/get" and prints the answers. Run it alone with
 * mvn test -Dtest=FlutterBridgeTest
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {

    /**
     * call() returns this when no Result callback fires within its wait, so a test can tell a
     * silent method from one that answered null or an error.
     */
    private static final Object NO_ANSWER = "<no answer>";
    /**
     * Set by each test before its first call(); call() reads its engine, so calling earlier throws
     * a NullPointerException.
     */
    private PMFlutterActivity flutter;

    @Test
    public void theDartSideReadsAndChangesTheAppsData() throws Exception {
        // Settings > "try the new UI" > Yes, as the user does it; the app relaunches itself.
        MainActivity classic = AppHost.start();
        // Settings is opened for a result, so its intent is read from the activity's for-result
        // queue rather than the app-wide one.
        shadowOf(classic).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(classic).getNextStartedActivityForResult().intent;
        AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class, settings).setup().get();
        // Taps position 0 with id 0 and no row view; the list's item-click listener gets the tap
        // as it would from a finger.
        advanced.getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted to the main looper, which includes starting the
        // relaunch.
        shadowOf(Looper.getMainLooper()).idle();
        boolean relaunched = false;
        // Drains the app-wide started-activity queue until it returns null; the |= keeps
        // relaunched true once any SplashActivity intent has been seen, whatever follows it.
        for (Intent started; (started = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            relaunched |= started.getComponent().getClassName().equals(SplashActivity.class.getName());
        }
        assertTrue(relaunched);

        // After the switch, the assertion below expects a fresh MainActivity to start
        // PMFlutterActivity for a result.
        MainActivity main = AppHost.start();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PMFlutterActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the whole lifecycle, which call() needs because it reaches the activity's
        // Flutter engine.
        flutter = Robolectric.buildActivity(PMFlutterActivity.class, next).setup().get();

        // createList answers with the new list's id as a String, which is parsed to a Long to load
        // the Category back from the database.
        String listId = (String) call("createList", args("listName", "Neighbours"));
        assertEquals("Neighbours", Category.getCategory(Long.valueOf(listId)).getName());
        assertTrue(((String) call("getLists", null)).contains("Neighbours"));

        String subjectId = (String) call("createSubject", args("name", "Ann", "listId", listId));
        call("createCard", args("subjectId", subjectId, "text", "New job"));
        Subject ann = Subject.getSubject(AppHost.app(), Long.valueOf(subjectId));
        assertEquals("New job", ann.getCards().get(0).getText());
        assertTrue(((String) call("getSubjectCards", args("subjectID", subjectId))).contains("New job"));

        // Gives the subject a stored contact id first, so clearing it is observable; refresh()
        // then reloads the stored row, so the null below reflects the database and not the
        // in-memory object.
        ann.setContactId(7);
        ann.update();
        call("removeLinkedContact", args("subjectId", subjectId));
        ann.refresh();
        assertNull(ann.getContactId());

        // markSubjectPrayed takes the ids of the visible cards as strings, here a list holding the
        // subject's single card.
        String cardId = ann.getCards().get(0).getId().toString();
        call("markSubjectPrayed", args("subjectId", subjectId, "visibleCardIds", new ArrayList<>(Arrays.asList(cardId))));
        // The subject is loaded again, so the check reads the last-prayed time as stored after the
        // call.
        assertTrue(Subject.getSubject(AppHost.app(), Long.valueOf(subjectId)).getCards().get(0).getLastPrayed() != null);

        call("addReminderAlarm", args("hour", 7, "minute", 30));
        // With hour 7 and minute 30, the reminders answer is JSON text that should contain the
        // "minute":30 pair.
        assertTrue(((String) call("getReminders", null)).contains("\"minute\":30"));

        // An unknown method is expected to get no callback at all, so call() waits its full second
        // and returns NO_ANSWER; the log under tag "pm" is checked instead.
        assertEquals(NO_ANSWER, call("noSuchMethod", null));
        assertTrue(ShadowLog.getLogsForTag("pm").stream().anyMatch(log -> log.msg.equals("Unrecognised method: noSuchMethod")));
    }

    /** The screen that openGroupPage opens shows the list (its fragment is no library ListFragment). */
    @Test
    public void openGroupPageShowsTheList() throws Exception {
        // Setting the preference directly skips the settings path, so the first start already
        // opens the Flutter activity.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("isUsingNewUI", true).commit();
        MainActivity main = AppHost.start();
        flutter = Robolectric.buildActivity(PMFlutterActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        String listId = (String) call("createList", args("listName", "Neighbours"));

        call("openGroupPage", args("listId", listId));
        // Other activities may be queued first, so intents are popped until a FlutterGroupActivity
        // one appears; if none is queued, getNextStartedActivity returns null and the loop ends
        // with a NullPointerException.
        Intent group = shadowOf(main).getNextStartedActivity();
        while (!group.getComponent().getClassName().equals(FlutterGroupActivity.class.getName())) {
            group = shadowOf(main).getNextStartedActivity();
        }
        FlutterGroupActivity screen = Robolectric.buildActivity(FlutterGroupActivity.class, group).setup().get();
        // Runs work the screen posted while being set up, so the list title is filled in before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Neighbours", ((TextView) screen.findViewById(R.id.list_title_text)).getText().toString());
    }

    /**
     * Pairs the arguments as key, value, key, value: args("hour", 7, "minute", 30) gives {hour=7,
     * minute=30}. An odd count throws ArrayIndexOutOfBoundsException, a non-String key throws
     * ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sends one call as the Dart side would and waits up to a second for its answer. */
    private Object call(String method, Object arguments) throws InterruptedException {
        // Answers come from the main looper or from the handler's own thread.
        final List<Object> answer = new CopyOnWriteArrayList<>();
        // Sends the call under the channel name the app listens on; whichever Result callback
        // fires adds one entry to answer.
        flutter.getFlutterEngine().getDartExecutor().callFromDart("PrayerMateChannel/get", new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer.add(result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        // An error is turned into text, so a caller casting the answer to String
                        // still gets the code and message to read.
                        answer.add("error " + code + ": " + message);
                    }

                    @Override
                    public void notImplemented() {
                        answer.add("not implemented");
                    }
                });
        // Up to 100 rounds of running the main looper and sleeping 10 ms, about one second in all;
        // the loop stops at the first answer.
        for (int i = 0; i < 100 && answer.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only the first answer is used, if more than one callback fires.
        Object result = answer.isEmpty() ? NO_ANSWER : answer.get(0);
        // Printed so each call and its answer can be read in the test output.
        System.out.println(method + " " + arguments + " -> " + result);
        return result;
    }
}
