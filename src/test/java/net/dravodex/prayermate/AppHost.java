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

    /** The application whose process the libraries' singletons were last set up for. */
    private static Application processOf;

    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        if (processOf != app()) {
            freshProcess();
            processOf = app();
        }
        for (ProviderInfo provider : app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
    }

    /**
     * A device starts the app in a new process, where the singletons that the providers set up
     * (androidx.startup's initializer, and WorkManager through it) do not exist yet. Robolectric
     * keeps them from one test to the next, bound to the previous test's application, so they are
     * cleared first.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        String[][] singletons = {
            {"androidx.startup.AppInitializer", "sInstance"},
            {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
            {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
        };
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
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
