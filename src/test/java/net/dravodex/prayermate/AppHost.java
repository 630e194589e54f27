package net.dravodex.prayermate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a device does, for the tests: installs the content providers that the
 * manifest declares (Robolectric creates the Application but not the providers), then launches
 * the launcher intent and runs the main looper past the splash.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        // A new process starts without WorkManager and App Startup's record of what it started;
        // the JVM keeps both from the previous test.
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(AppInitializer.class, "sInstance");
        for (ProviderInfo provider : app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
    }

    private static void clear(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Launches the launcher activity and returns the intent it started after the splash. */
    public static Intent launch() throws Exception {
        installProviders();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Launches the app and brings up the activity that the splash handed off to. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start() throws Exception {
        Intent next = launch();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
