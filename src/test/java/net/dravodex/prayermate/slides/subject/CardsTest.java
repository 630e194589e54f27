/*
 * Drives the subject cards page and its card editor to add, edit, archive, delete, split, reorder
 * and merge a subject's cards, checking both what the screen shows and what the database holds.
 * The helpers tapCard, edit and type handle the timing these screens need: a tap opens a card only
 * after the double-tap timeout, the editor saves after a delay, and the editor's result is handed
 * back to the subject page by hand. texts and stacks reload the subject by id, so they see saved
 * state rather than objects held in memory. Dialog items are picked by index with
 * SubjectPhotoTest.choose, so the steps depend on the order of each dialog's items. The h1000dp
 * qualifier gives the list a tall screen to lay out its rows and drags.
 */
package net.dravodex.prayermate.slides.subject;

import static net.dravodex.prayermate.Fixtures.withText;
import static net.dravodex.prayermate.slides.subject.SubjectPhotoTest.choose;
import static net.dravodex.prayermate.slides.subject.SubjectPhotoTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.Fixtures;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.settings.SubjectCardsActivity;
import net.dravodex.prayermate.settings.SubjectCardsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CardsTest {

    /** Taps the card showing the text; the card opens once the double-tap time has passed. */
    public static void tapCard(View root, String text) {
        // Finds the view that shows the text; the down and up events below fall at point (5,5) in
        // that view's coordinates, 50 ms apart.
        View card = withText(root, text);
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advances the looper past the double-tap window so the single tap is confirmed; with a
        // 300 ms timeout it advances 350 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** Opens the card editor the subject page started, runs it through act and returns its result. */
    static void edit(SubjectCardsActivity cards, java.util.function.Consumer<EditCardActivity> act) throws Exception {
        // Must be called straight after the action that started the editor, because it takes the
        // subject page's next started activity.
        Intent editing = shadowOf(cards).getNextStartedActivity();
        ActivityController<EditCardActivity> controller = Robolectric.buildActivity(EditCardActivity.class, editing).setup();
        // Lets the editor finish loading before act touches its views.
        idle();
        act.accept(controller.get());
        idle();
        // Robolectric does not deliver results on its own, so the editor's result code and data
        // are passed to the subject page here, which lets the page refresh its cards.
        shadowOf(cards).receiveResult(editing, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        // The editor is torn down only after its result has been delivered; the idle that follows
        // runs the subject page's updates.
        controller.pause().stop().destroy();
        idle();
    }

    static void type(EditCardActivity editor, String text) {
        ((EditText) editor.findViewById(R.id.cardText)).setText(text);
        try {
            // 400 ms leaves a margin over the 250 ms save delay, and the idle that follows runs
            // whatever has become due.
            Thread.sleep(400); // the editor saves 250 ms after the last change
        } catch (InterruptedException e) {
            // type cannot throw a checked exception, so an interrupt becomes a test failure.
            throw new AssertionError(e);
        }
        idle();
    }

    static List<String> texts(Subject subject) {
        List<String> texts = new ArrayList<>();
        // The subject is reloaded by id so the texts reflect the saved cards; the asserts compare
        // the order that getCardsToShare returns.
        for (Card card : Subject.getSubject(null, subject.getId()).getCardsToShare(null)) {
            texts.add(card.getText());
        }
        return texts;
    }

    @Test
    public void addsEditsArchivesAndDeletesCards() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        // Index 1 is Ben, the second name passed to the fixture; his page already shows the card
        // "Pray for Ben" that the test taps below.
        Subject ben = family.getSubjects().get(1);
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");

        cards.findViewById(R.id.add_card_button).performClick();
        choose(1); // A new card
        Thread.sleep(400); // its editor opens 300 ms later
        edit(cards, editor -> {
            type(editor, "New job");
            shadowOf(editor).clickMenuItem(R.id.action_done);
        });
        // The new card has to show in the pager once the editor's result has been handed back.
        assertNotNull(withText(cards.mViewPager, "New job"));

        tapCard(cards.mViewPager, "Pray for Ben");
        edit(cards, editor -> {
            type(editor, "Pray for Ben's exams");
            shadowOf(editor).clickMenuItem(R.id.action_done);
        });
        // The edited card keeps its place ahead of the card added before it.
        assertEquals(List.of("Pray for Ben's exams", "New job"), texts(ben));

        tapCard(cards.mViewPager, "Pray for Ben's exams");
        edit(cards, editor -> {
            editor.findViewById(R.id.text_button).performClick();
            choose(2); // Archive the old card
        });
        // An archived card is no longer among the cards to share, and it leaves the pager too.
        assertEquals(List.of("New job"), texts(ben));
        assertNull(withText(cards.mViewPager, "Pray for Ben's exams"));

        tapCard(cards.mViewPager, "New job");
        edit(cards, editor -> {
            // The first delete is cancelled with choose(1), so the card is still there when the
            // second delete is confirmed with choose(0).
            shadowOf(editor).clickMenuItem(R.id.action_delete);
            choose(1); // Cancel
            shadowOf(editor).clickMenuItem(R.id.action_delete);
            choose(0); // Delete this card
        });
        assertEquals(List.of(), texts(ben));
        assertNull(withText(cards.mViewPager, "New job"));
    }

    @Test
    public void showsMarkdownAndSplitsMovesAndMergesStacks() throws Exception {
        Category family = Fixtures.list("Family", "Anna", "Ben");
        Subject ben = family.getSubjects().get(1);
        Card health = Card.createCardForSubject(AppHost.app(), ben, 1);
        health.setText("Health");
        health.update();
        Card work = Card.createCardForSubject(AppHost.app(), ben, 1);
        work.setText("Work");
        work.setStackGroup(health.getStackGroup());
        work.update();
        Card exams = Card.createCardForSubject(AppHost.app(), ben, 2);
        // With markdown on, the asterisks are shown as formatting rather than as text, so the list
        // shows plain "Exams".
        exams.setText("**Exams**");
        exams.setMarkdown(true);
        exams.update();
        SubjectCardsActivity cards = SubjectCardsTest.openSubject(family, "Ben");
        View list = cards.findViewById(R.id.cards);
        assertNotNull(withText(list, "Exams"));
        assertNull(withText(list, "Work")); // under Health in its stack

        tapCard(list, "Health");
        edit(cards, editor -> {
            shadowOf(editor).clickMenuItem(R.id.action_split_stack);
            choose(1); // Split every card into its own stack
        });
        // After the split each card is its own stack: the fixture's card, Health, Work and Exams,
        // in that order.
        assertEquals(List.of("Pray for Ben", "Health", "Work", "Exams"), stacks(ben));

        View examsText = withText(list, "Exams");
        // Drops Exams 60 px above the centre of the row for Pray for Ben, which moves its stack to
        // the top.
        Fixtures.drag(list, examsText, Fixtures.centreY(list, withText(list, "Pray for Ben")) - 60, true);
        assertEquals(List.of("Exams", "Pray for Ben", "Health", "Work"), stacks(ben));

        View workText = withText(list, "Work");
        View workRow = rowOf(list, workText);
        // Drags Work up by 0.7 of its row height, for example 70 px for a 100 px row, so that it
        // lands on the Health row just above it; this merges Work into Health's stack instead of
        // moving it.
        Fixtures.drag(list, workText, Fixtures.centreY(list, workText) - workRow.getHeight() * 0.7f, true);
        assertEquals(List.of("Exams", "Pray for Ben", "Health"), stacks(ben));
        // Health is reloaded by id twice, so the check reads its saved stack group, which now
        // holds 2 cards.
        assertEquals(2, Card.getCard(AppHost.app(), health.getId()).getSubject().getCardsWithStackGroup(AppHost.app(),
                Card.getCard(AppHost.app(), health.getId()).getStackGroup()).size());
    }

    /**
     * view must lie inside list; the loop climbs parents until it reaches the direct child of
     * list, which is the row.
     */
    static View rowOf(View list, View view) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The texts of the top cards of the subject's stacks, in order. */
    static List<String> stacks(Subject subject) {
        List<String> texts = new ArrayList<>();
        for (CardStack stack : Subject.getSubject(AppHost.app(), subject.getId()).getCardStacks(AppHost.app())) {
            // The top card of a stack is index 0, and asterisks are stripped so the markdown card
            // compares as "Exams".
            texts.add(stack.getCards().get(0).getText().replace("*", ""));
        }
        return texts;
    }
}
