package net.dravodex.prayermate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import net.dravodex.prayermate.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashHandsOffToMainActivity() throws Exception {
        Intent next = AppHost.launch();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainActivityShowsTheInitialMenu() throws Exception {
        MainActivity main = AppHost.start();
        assertNotNull(main.mViewPager);
        assertEquals(0, main.mViewPager.getCurrentItem());
    }
}
