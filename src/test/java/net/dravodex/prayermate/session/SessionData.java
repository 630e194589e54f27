package net.dravodex.prayermate.session;

import android.content.Context;

import java.time.Duration;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Input for the session tests: two lists, "Family" (Anna with two cards, Ben with one, Cara with
 * none) and "Church" (Dave with two cards stacked together, Eve with one), on an app that has
 * been set up already.
 */
final class SessionData {

    final Category family;
    final Category church;

    SessionData() {
        Context context = AppHost.app();
        family = list("Family");
        church = list("Church");
        subject(context, family, "Anna", "Anna's health", "Anna's exams");
        subject(context, family, "Ben", "Ben's work");
        subject(context, family, "Cara");
        for (Card card : subject(context, church, "Dave", "Dave's preaching", "Dave's family").getCards()) {
            card.setStackGroup("dave");
            card.update();
        }
        subject(context, church, "Eve", "Eve's travels");
        ((PrayerMateApplication) context).markFirstRunComplete();
    }

    private static Category list(String name) {
        Category list = Category.createCategory();
        list.setName(name);
        list.update();
        return list;
    }

    private static Subject subject(Context context, Category list, String name, String... cards) {
        // Subjects are made one after another, as a user would, so the session can tell their
        // creation times apart (the test clock stands still otherwise, and equal times leave
        // their order to chance).
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        Subject subject = Subject.createSubject(context, false);
        subject.setName(name);
        subject.setCategory(list);
        subject.update();
        for (int i = 0; i < cards.length; i++) {
            Card card = Card.createCardForSubject(context, subject, i);
            card.setText(cards[i]);
            card.update();
        }
        return subject;
    }
}
