/*
 * Tests signing in and the account screen through SyncHost's helpers, after clearing shared
 * sign-in state before each test. Starting the app signs in anonymously; signing in keeps that
 * user id, stores the profile name under it and opens MyAccountActivity. The account screen shows
 * the profile, turns a sync status broadcast into a spinner and a percentage, and signs out from
 * its menu. Every change arrives asynchronously, so each check waits for it before asserting.
 */
package net.dravodex.prayermate.auth;

import static net.dravodex.prayermate.SyncHost.read;
import static net.dravodex.prayermate.SyncHost.user;
import static net.dravodex.prayermate.SyncHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.SyncHost;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.presentation.MyAccountActivity;
import net.dravodex.prayermate.auth.presentation.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** I1 sign in and I2 my account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Sign-in state and stored data outlive a single test, so they are reset before each one.
        SyncHost.reset();
    }

    @Test
    public void signInMergesTheAnonymousAccountAndOpensMyAccount() throws Exception {
        MainActivity main = AppHost.start();
        // The anonymous user is created after start, so its id can be read only once the wait
        // succeeds.
        waitFor("the anonymous account", () -> user() != null);
        String anonymousUid = user().getUid();

        SignInActivity signIn = SyncHost.signIn(main);

        // The same user id after sign-in shows the anonymous account was merged into the signed-in
        // one rather than replaced.
        assertEquals(anonymousUid, user().getUid());
        // The profile is written after sign-in completes, so the path is polled before its value
        // is asserted.
        waitFor("the profile", () -> read("users/" + anonymousUid + "/user_props/name") != null);
        assertEquals("Stand-in User", read("users/" + anonymousUid + "/user_props/name"));
        SyncHost.started(MyAccountActivity.class);
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void myAccountShowsTheProfileAndSyncProgressAndSignsOut() throws Exception {
        MainActivity main = AppHost.start();
        SyncHost.signIn(main);
        MyAccountActivity account = SyncHost.next(MyAccountActivity.class);

        TextView name = account.findViewById(R.id.account_name_label);
        waitFor("the profile name", () -> "Stand-in User".contentEquals(name.getText()));
        assertEquals("standin.user@example.com", ((TextView) account.findViewById(R.id.account_email_label)).getText().toString());
        // the status the app itself sends half a second after the sign-in changed its sync lands
        // first, not after ours
        SyncHost.settle(1000);
        // a sync status as FirebaseManager broadcasts it while records are processed
        Intent status = new Intent("net.dravodex.prayermate.updateSyncStatus").setPackage(account.getPackageName())
                .putExtra("processed", 1).putExtra("toProcess", 4).putExtra("isSyncing", true);
        account.sendBroadcast(status);
        SyncHost.idle();
        assertEquals(View.VISIBLE, account.findViewById(R.id.sync_spinner).getVisibility());
        // With 1 of 4 records processed, the screen shows 1 / 4 = 25%.
        assertEquals("25%", ((TextView) account.findViewById(R.id.sync_progress)).getText().toString());

        // The menu item is passed straight to the handler, which starts the sign-out.
        account.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        // Signing out and closing the screen finish asynchronously, so each is awaited in turn.
        waitFor("the sign-out", () -> user() == null);
        waitFor("the screen to close", account::isFinishing);
        assertNull(user());
    }
}
