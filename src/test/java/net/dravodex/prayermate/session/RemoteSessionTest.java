/*
 * Signs in, runs a session and reads the session record the app keeps under users/<uid>/session in
 * the Realtime Database. It then writes a record as if from another device and follows the
 * continue prompt on page 1 to adopt it. In the record, each subject is written as s: followed by
 * its sync id: passed subjects go under prayed, and the one on show goes under current. Signing
 * out after each test keeps one test's user from reaching the next.
 */
package net.dravodex.prayermate.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A6: the session is kept under the signed-in user, and another device's session is continued. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSessionTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void theSessionIsSharedAndAnotherDevicesSessionIsContinued() throws Exception {
        new SessionData();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("remote-session-test", null));
        Session s = Session.start();
        DatabaseReference session = FirebaseDatabase.getInstance().getReference()
                .child("users").child(FirebaseAuth.getInstance().getUid()).child("session");
        Subject anna = subject(s, "Anna");
        Subject ben = subject(s, "Ben");

        // Passing from Anna's page to Ben's marks Anna prayed and makes Ben current.
        s.showPage(2);
        s.showPage(3);
        Map<?, ?> mine = (Map<?, ?>) read(s, session);
        assertEquals(List.of("s:" + anna.getSyncID()), mine.get("prayed"));
        assertEquals("s:" + ben.getSyncID(), mine.get("current"));
        // The database hands numbers back as Long, so items is compared as 5L.
        assertEquals(5L, mine.get("items"));

        s.showPage(1);
        // A record from another device with the same item count, Dave prayed and Eve current.
        // Writing it over the path brings up the continue prompt on page 1.
        Map<String, Object> other = new HashMap<>();
        other.put("device", "another-device");
        other.put("generated", System.currentTimeMillis());
        other.put("items", 5L);
        other.put("prayed", List.of("s:" + subject(s, "Dave").getSyncID()));
        other.put("current", "s:" + subject(s, "Eve").getSyncID());
        session.setValue(other);
        s.settle();
        TextView resume = s.currentSlide().getView().findViewById(R.id.remote_session_label);
        assertEquals(View.VISIBLE, resume.getVisibility());
        assertEquals(s.main.getString(R.string.Remote_session_continue), resume.getText().toString());
        // Continuing takes over the other device's prayed list and its current subject.
        resume.performClick();
        s.settle();

        assertTrue(s.main.isSubjectPrayed(subject(s, "Dave").getId()));
        assertEquals("Eve", s.main.getCurrentSubject().getName());
    }

    /**
     * Looks up the one subject with the given name.
     */
    private static Subject subject(Session s, String name) {
        return Subject.getQueryBuilder(s.main).where(SubjectDao.Properties.Name.eq(name)).unique();
    }

    /**
     * Reads the value at a path once. The listener stores the snapshot in a one-element array that
     * the anonymous class can write to, and settle lets the callback run. The result is null if
     * the callback never fired or was cancelled.
     */
    private static Object read(Session s, DatabaseReference ref) {
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        s.settle();
        return value[0];
    }
}
