/*
 * Drives the help flow from the main screen into a nested gallery and then into a pack. The test
 * starts the app, asks for help, builds the gallery activity from the intent that request started,
 * and waits on the Net helper until that gallery reports its data downloaded. Each later screen is
 * built by hand from the intent the previous one started for a result, because Robolectric records
 * started activities instead of launching them.
 */
package net.dravodex.prayermate.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.Screen;
import net.dravodex.prayermate.activities.FeedbackActivity;
import net.dravodex.prayermate.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NewGalleryActivityTest {

    @Rule
    public final TestRule content = Net.content();

    @Test
    public void opensASubGalleryFromTheHelpGalleryAndItsPacks() throws Exception {
        MainActivity main = AppHost.start();
        FeedbackActivity.getHelp(main, null);
        GalleryActivity help = Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Clicking before the download finishes would find no Books entry. The Boolean.TRUE.equals
        // form also treats a downloaded flag that is still null as not downloaded.
        Net.until(() -> Boolean.TRUE.equals(help.gallery.downloaded));

        Screen.click(help, "Books");
        Intent books = shadowOf(help).getNextStartedActivityForResult().intent;
        assertEquals(NewGalleryActivity.class.getName(), books.getComponent().getClassName());
        NewGalleryActivity gallery = Robolectric.buildActivity(NewGalleryActivity.class, books).setup().get();
        // Waits for an entry that only the fetched content supplies, then checks that both the
        // heading and the pack are listed.
        Net.until(() -> Screen.texts(gallery).contains("Psalms for the week"));
        assertTrue(Screen.texts(gallery).containsAll(List.of("Books", "Mission pack")));

        Screen.click(gallery, "Mission pack");
        Intent pack = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MulticardGalleryActivity.class.getName(), pack.getComponent().getClassName());
        // The pack screen gets its source address in the prayer_pack_url extra.
        assertEquals("https://galleries.example/packs/mission_pack.json", pack.getStringExtra("prayer_pack_url"));
    }
}
