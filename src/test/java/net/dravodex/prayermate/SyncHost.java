package net.dravodex.prayermate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInStandInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import net.dravodex.prayermate.auth.presentation.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * For the sign-in, shared-list and sync tests: the Firebase stand-ins live as long as the JVM, so
 * each test starts signed out on an empty cloud tree; work the app hands to background threads
 * is waited for while the main looper turns.
 */
public final class SyncHost {

    private SyncHost() {
    }

    public static void reset() {
        FirebaseAuth.getInstance().signOut();
        // as in a fresh process, the sign-in stand-in knows no accounts yet
        try {
            Field owners = FirebaseAuth.class.getDeclaredField("mCredentialOwners");
            owners.setAccessible(true);
            ((Map<?, ?>) owners.get(FirebaseAuth.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's background work run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }

    public static FirebaseUser user() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /** The value at a path of the cloud tree. */
    public static Object read(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
                done.set(true);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done.set(true);
            }
        });
        waitFor("a read of " + path, done::get);
        return value.get();
    }

    /**
     * Signs in from the given screen as the Sign in settings row does: SignInActivity, its Google
     * button, and the Google sign-in stand-in's answer. Returns the sign-in screen.
     */
    public static SignInActivity signIn(Activity from) {
        return signIn(from, null);
    }

    /** As {@link #signIn(Activity)}, picking the account with this name in Google's picker. */
    public static SignInActivity signIn(Activity from, String account) {
        // as a user would, after the start-up anonymous sync has settled
        waitFor("the start-up anonymous sync", () -> user() != null
                && ((PrayerMateApplication) AppHost.app()).getSyncManager().isSyncEnabled());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent(from, SignInActivity.class))
                .setup().get();
        signIn.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult google = startedForResult(signIn, GoogleSignInStandInActivity.class);
        started(GoogleSignInStandInActivity.class);
        GoogleSignInStandInActivity picker = Robolectric.buildActivity(GoogleSignInStandInActivity.class, google.intent)
                .setup().get();
        Intent picked = shadowOf(picker).getResultIntent();
        if (account != null)
            picked.putExtra("standin.google.id", account).putExtra("standin.google.displayName", account)
                    .putExtra("standin.google.email", account.toLowerCase() + "@example.com");
        shadowOf(signIn).receiveResult(google.intent, shadowOf(picker).getResultCode(), picked);
        waitFor("the Google account", () -> user() != null && !user().isAnonymous());
        waitFor("the sign-in screen to close", signIn::isFinishing);
        return signIn;
    }

    /** The view showing exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the row (the nearest clickable view) that shows this text. */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners())
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null)
            fail("Nothing to tap shows " + text);
        view.performClick();
        idle();
    }

    /** Pops the started activities until one of this type; the queue is the whole app's. */
    public static Intent started(Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(AppHost.app()).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        fail("Nothing started " + type.getSimpleName());
        return null;
    }

    /** Pops the activities started for a result until one of this type. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(from).getNextStartedActivityForResult()) != null)
            if (request.intent.getComponent() != null && request.intent.getComponent().getClassName().equals(type.getName()))
                return request;
        fail("Nothing started " + type.getSimpleName() + " for a result");
        return null;
    }

    /** Brings up the activity of this type that the app started last. */
    public static <T extends Activity> T next(Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(type)).setup().get();
        idle();
        return activity;
    }

    /** The last shown dialog with this title that is still showing. */
    public static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getTitle() != null
                    && title.contentEquals(shadowOf((AlertDialog) d).getTitle()))
                found = (AlertDialog) d;
        return found;
    }

    public static AlertDialog waitForDialog(String title) {
        waitFor("the dialog " + title, () -> dialog(title) != null);
        return dialog(title);
    }
}
