/*
 * Delivers push messages directly to the messaging service that the app declares, and checks what
 * each message does. declaredService finds the service registered for the Firebase messaging event
 * in the app's own package and builds it. message builds a RemoteMessage carrying a notification
 * title and body, an action and a group id. A message with an action other than member approval
 * must show no dialog. An approval request for the shared list's group must ask to approve and,
 * when confirmed, open the members screen for that list.
 */
package net.dravodex.prayermate.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity;
import net.dravodex.prayermate.orm.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** M3: push messages, delivered as the push host does to the service the app declares. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    @Test
    public void anApproveNewMemberMessageAsksToApproveAndOpensTheListsMembers() throws Exception {
        MainActivity main = AppHost.start();
        // The list's shared id equals the group_id in every message, which is how the approval
        // reaches this list; its id is then expected as the "cid" extra.
        Category list = Category.createCategory();
        list.setName("Neighbours");
        list.setSharedListId("group-7");
        list.update();
        FirebaseMessagingService service = declaredService();
        // Earlier starts are cleared, so the activity read after the approval is the one the
        // approval started.
        shadowOf(AppHost.app()).clearNextStartedActivities();

        // The latest dialog is kept before the first message, so assertSame can show that the
        // other action added none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        service.onMessageReceived(message("new_feed_content"));
        // Idling the main looper runs any work the service posted there before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog()); // another action shows nothing

        service.onMessageReceived(message("approve_new_member"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.Approve_shared_list_member_approve), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent members = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(list.getId().longValue(), members.getLongExtra("cid", 0));
    }

    /**
     * The service is found by the intent filter rather than by class name, so the test runs
     * whichever service the manifest registers. asSubclass fails at once if the class is not a
     * Service, and the cast requires a FirebaseMessagingService.
     */
    private static FirebaseMessagingService declaredService() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(AppHost.app().getPackageName());
        String name = AppHost.app().getPackageManager().resolveService(event, 0).serviceInfo.name;
        return (FirebaseMessagingService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
    }

    /**
     * RemoteMessage reads the keys prefixed gcm.notification. as the notification part, while
     * action and group_id stay as plain data.
     */
    private static RemoteMessage message(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Neighbours");
        bundle.putString("gcm.notification.body", "Bob");
        bundle.putString("action", action);
        bundle.putString("group_id", "group-7");
        return new RemoteMessage(bundle);
    }
}
