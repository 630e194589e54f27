/*
 * Tests the subject settings screen, reached either from a subject's settings menu or started
 * directly with extras for a new subject. Child screens such as the day-of-week schedule, the date
 * selector and the list selector are never run: the test captures their intents and delivers their
 * results with receiveResult, then idles. Values are read back with Subject.getSubject after each
 * change, because the objects held by the test are not updated by the screen. The PDF test runs
 * the stub content server and stops it in a finally block.
 */
package net.dravodex.prayermate.settings;

import static net.dravodex.prayermate.settings.ListSettingsTest.choose;
import static net.dravodex.prayermate.settings.ListsOverviewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.Net;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.DateSelectorActivity;
import net.dravodex.prayermate.activities.DayOfWeekScheduleActivity;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SubjectSettingsTest {

    /** Opens the subject's card page from its list and chooses from the subject's settings menu. */
    static SubjectCardsActivity openSubjectMenu(Category list, String name, String choice) throws Exception {
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(list, name);
        cards.findViewById(R.id.settings_button).performClick();
        idle();
        choose(choice);
        return cards;
    }

    @Test
    public void setsListPriorityScheduleAutoArchiveMarkdownAndSplitsIntoCards() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Category church = Fixtures.list("Church", "Carl");
        Subject ben = family.getSubjects().get(1);
        // The blank line between Health and Work gives the later split two paragraphs to turn into
        // two cards.
        Card card = ben.getCards().get(0);
        card.setText("Health\n\nWork");
        card.update();
        SubjectCardsActivity cards = openSubjectMenu(family, "Ben", "Settings");
        Intent next = shadowOf(cards).getNextStartedActivity();
        SubjectSettingsActivity settings = Robolectric.buildActivity(SubjectSettingsActivity.class, next).setup().get();
        idle();

        Fixtures.tap(settings.getListView(), "List");
        choose("Church");
        Fixtures.tap(settings.getListView(), "Priority");
        choose("High");
        // The subject is read again because the local object still has its old list and priority.
        ben = Subject.getSubject(settings, ben.getId());
        assertEquals(church.getId(), ben.getCategoryId());
        // The "High" choice is stored as priority level 100.
        assertEquals(100, ben.getPriorityLevel());

        Fixtures.tap(settings.getListView(), "Schedule");
        choose("Days of the week");
        Intent days = shadowOf(settings).getNextStartedActivity();
        assertEquals(DayOfWeekScheduleActivity.class.getName(), days.getComponent().getClassName());
        shadowOf(settings).receiveResult(days, Activity.RESULT_OK,
                new Intent().putExtra("schedulingMode", 1).putExtra("dayOfTheWeek", 5));
        idle();
        // The dayOfTheWeek value 5 from the result is stored unchanged as the day mask.
        assertEquals(5, Subject.getSubject(settings, ben.getId()).getDayOfTheWeekMask().intValue());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < settings.getListView().getAdapter().getCount(); i++) {
            rows.add(String.valueOf(((Item2) settings.getListView().getAdapter().getItem(i)).label));
        }
        // After the schedule change rebuilds the rows, each of these labels must appear exactly
        // once.
        for (String row : List.of("Priority", "Schedule", "When", "Auto-archive")) {
            assertEquals(row, 1, Collections.frequency(rows, row));
        }

        Fixtures.tap(settings.getListView(), "Auto-archive");
        Intent dates = shadowOf(settings).getNextStartedActivity();
        assertEquals(DateSelectorActivity.class.getName(), dates.getComponent().getClassName());
        // A cancelled date pick leaves the auto-archive date unset.
        shadowOf(settings).receiveResult(dates, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(Subject.getSubject(settings, ben.getId()).getAutoArchiveDate());
        // 7L * 24 * 3600 * 1000 is 604,800,000 ms, one week after the current time.
        Date date = new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        shadowOf(settings).receiveResult(dates, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("dates", DateSelectorActivity.encodeDateString(date)));
        idle();
        assertTrue(Subject.getSubject(settings, ben.getId()).getAutoArchiveDate() != null);

        Fixtures.tap(settings.getListView(), "Enable formatting");
        assertTrue(Subject.getSubject(settings, ben.getId()).getCards().get(0).getMarkdown());
        Fixtures.tap(settings.getListView(), "Split paragraphs into cards");
        // After splitting, the screen sets result code 7 for the screen that started it.
        assertEquals(7, shadowOf(settings).getResultCode());
        ben = Subject.getSubject(settings, ben.getId());
        // The cards are read after resetCards on a freshly loaded subject, so the split is seen.
        ben.resetCards();
        assertEquals("Health", ben.getCards().get(0).getText());
        assertEquals("Work", ben.getCards().get(1).getText());
    }

    /** A prayer saved from the gallery with a PDF keeps the PDF on its card. */
    @Test
    public void aPrayerSavedFromTheGalleryWithAPDFKeepsIt() throws Exception {
        AppHost.installProviders();
        // The stub content server answers the pdf_url download; the finally block stops it even
        // when an assertion fails.
        Net.serveContent();
        try {
            Category family = Fixtures.list("Family");
            // A "sid" of 0 together with name, details text and a pdf_url builds a new subject
            // from gallery data.
            SubjectSettingsActivity settings = Robolectric.buildActivity(SubjectSettingsActivity.class,
                    new Intent(AppHost.app(), SubjectSettingsActivity.class).putExtra("sid", 0L).putExtra("cid", family.getId())
                            .putExtra("name", "Evening").putExtra("detailstext", "Keep us")
                            .putExtra("pdf_url", "https://galleries.example/prayers/evening.txt")).setup().get();
            shadowOf(settings).clickMenuItem(R.id.action_done);
            // Net.until waits until the screen finishes, after the save and the download.
            Net.until(settings::isFinishing);

            List<String> pdfs = Category.getCategory(family.getId()).getSubjects().get(0).getAnyCard().getPDFPaths();
            // The saved file must match byte for byte what the stub server holds for that host and
            // path.
            assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/content/galleries.example/prayers/evening.txt"))),
                    new String(Files.readAllBytes(Paths.get(pdfs.get(0)))));
        } finally {
            ContentServer.stop();
        }
    }

    /** A new subject's picked dates are the ones its date selector shows when they are edited. */
    @Test
    public void aNewSubjectsPickedDatesAreShownAgainWhenEdited() throws Exception {
        AppHost.installProviders();
        Category family = Fixtures.list("Family", "Anna");
        // Without "sid" the screen starts a new subject in Family.
        SubjectSettingsActivity settings = Robolectric.buildActivity(SubjectSettingsActivity.class,
                new Intent(AppHost.app(), SubjectSettingsActivity.class).putExtra("cid", family.getId())).setup().get();
        idle();
        Fixtures.tap(settings.getListView(), "Schedule");
        choose("Specific dates");
        Intent dates = shadowOf(settings).getNextStartedActivity();
        ArrayList<String> picked = DateSelectorActivity.encodeDateString(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        shadowOf(settings).receiveResult(dates, Activity.RESULT_OK,
                new Intent().putExtra("schedulingMode", 2).putStringArrayListExtra("dates", picked));
        idle();

        Fixtures.tap(settings.getListView(), "When");
        // The When row reopens the date selector with exactly the dates picked before.
        assertEquals(picked, shadowOf(settings).getNextStartedActivity().getStringArrayListExtra("dates"));
    }
}
