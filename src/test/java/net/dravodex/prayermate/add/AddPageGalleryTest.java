/*
 * Tests the gallery area of the add page: chips choose which collections the lower recycler shows,
 * and View all on the headlines opens an overlay from which a headline item starts
 * MulticardGalleryActivity with its title. The test is skipped unless Background reports the
 * content server started, since the chips, collections and headlines all come from that server.
 * layOut forces an exact 1080 by 1920 measure and layout of the window, so the recyclers create
 * rows before they are searched.
 */
package net.dravodex.prayermate.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Background;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.gallery.MulticardGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * B5: the add page's chips and headlines, whose galleries (stubs/server/content/galleries.example)
 * come from the content server stand-in, net.dravodex.prayermate.stubs.ContentServer of issue 8.
 * Until that server is in the build, the test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPageGalleryTest {

    static void layOut(View screen) {
        // EXACTLY specs fix the window at this size, so every run lays out the same rows.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    @Test
    public void chipsPickTheCollectionsShownAndAHeadlineItemOpens() throws Exception {
        assumeTrue(Background.contentServerStarted());
        AddActivity add = AddSubjectTest.openAddPage(AppHost.start());
        View screen = add.getWindow().getDecorView();
        ChipGroup chips = add.findViewById(R.id.chip_bar);
        RecyclerView collections = add.findViewById(R.id.all_collections_recycler);
        // The content loads in the background, so the test waits for two chips, two collections
        // and one headline before checking anything.
        Background.until(() -> chips.getChildCount() == 2 && collections.getAdapter().getItemCount() == 2
                && ((RecyclerView) add.findViewById(R.id.headline_collections_recycler)).getAdapter().getItemCount() == 1);
        layOut(screen);
        assertEquals("People", ((Chip) chips.getChildAt(0)).getText().toString());
        // The first chip, People, starts checked, and its collections include Friends.
        assertEquals(true, ((Chip) chips.getChildAt(0)).isChecked()); // People's collections: Family, Friends
        assertNotNull(Fixtures.withText(collections, "Friends"));

        // Tapping the Church chip narrows the collections to one, Church life.
        Fixtures.tap(screen, "Church");
        Background.until(() -> collections.getAdapter().getItemCount() == 1);
        // Layout is repeated after each change so the new rows exist before they are searched.
        layOut(screen);
        assertNotNull(Fixtures.withText(collections, "Church life"));

        Fixtures.tap(add.findViewById(R.id.headline_collections_recycler), "View all");
        layOut(screen);
        // View all shows the overlay, and the headline item is tapped inside it.
        Fixtures.tap(add.findViewById(R.id.overlay), "A new school year");
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(MulticardGalleryActivity.class.getName(), opened.getComponent().getClassName());
        // The opened gallery gets the tapped item's name as its "title" extra.
        assertEquals("A new school year", opened.getStringExtra("title"));
    }
}
