package net.dravodex.prayermate.session;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.SplashActivity;
import net.dravodex.prayermate.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The session screen as the splash opened it, kept with its controller so a test can hand it the
 * intents the app sends to it (it is singleTop), restart it or run the session builder's thread.
 */
final class Session {

    final ActivityController<MainActivity> controller;
    final MainActivity main;

    /**
     * The session is built before the screen resumes, so no broadcast reaches a slide the build
     * replaces (Robolectric, unlike a device, still delivers to a receiver unregistered after the
     * broadcast was sent).
     */
    private Session(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.main = controller.get();
        controller.create();
        settle();
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        settle();
    }

    /** Launches the app from its launcher intent and opens the screen the splash hands on to. */
    static Session start() throws Exception {
        Intent next = AppHost.launch();
        return new Session(Robolectric.buildActivity(MainActivity.class, next));
    }

    /** Closes the screen and starts the app again from its launcher (the providers stay). */
    Session restart() {
        controller.pause().stop().destroy();
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        return new Session(Robolectric.buildActivity(MainActivity.class, next));
    }

    /**
     * Lets the background loopers (the session builder, the sync worker) and then the main looper
     * run what they were given, a few rounds, so results handed between them arrive.
     */
    void settle() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void showPage(int page) {
        main.mViewPager.setCurrentItem(page, false);
        settle();
    }

    Fragment currentSlide() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() != null && f.isMenuVisible()) {
                return f;
            }
        }
        return null;
    }
}
