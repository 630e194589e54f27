/*
 * Pairs incoming sync IDs with a subject's existing cards so those cards can be reused. The
 * constructor indexes the subject's cards once: cards with a sync ID go into a map and cards
 * without one into a queue. It also records which existing IDs are absent from syncIDs, and
 * cardWithId then draws from these three structures.
 */
package net.dravodex.prayermate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.Subject;

public class CardFinder {
    public CardFinder(Subject subject, List<String> syncIDs) {
        organiseCardsBySyncID(subject, syncIDs);
    }

    /**
     * Keyed by sync ID; if two cards share an ID, the later one in the subject's list wins.
     */
    HashMap<String,Card> cardsById;
    Queue<Card> idLessCards;
    /**
     * Holds the existing sync IDs that syncIDs does not mention; for blank IDs, cardWithId hands
     * out each of these at most once.
     */
    HashSet<String> unusedSyncIds;

    void organiseCardsBySyncID(Subject subject, List<String> syncIDs) {
        cardsById = new HashMap<>();
        idLessCards = new LinkedBlockingQueue<>();

        if (subject != null) {
            List<Card> cardsInSubject = subject.getCards();
            if (cardsInSubject != null) {
                for (int i = 0; i < cardsInSubject.size(); i++) {
                    Card card = cardsInSubject.get(i);
                    String syncID = card.getSyncID();
                    if (syncID != null && syncID.length() > 0) {
                        cardsById.put(syncID, card);
                    } else {
                        idLessCards.add(card);
                    }
                }
            }
        }

        unusedSyncIds = new HashSet<>(cardsById.size());

        for (String key : cardsById.keySet()) {
            unusedSyncIds.add(key);
        }

        // syncIDs must not be null, or this loop throws.
        for (String str: syncIDs) {
            unusedSyncIds.remove(str);
        }
    }

    /**
     * A non-empty ID returns its card, or null if unknown, and can return the same card on every
     * call. A null or empty ID first takes queued cards that have no sync ID, in list order. After
     * those it takes an existing card whose ID is not in syncIDs, so cards no longer listed are
     * reused before null is returned.
     */
    public Card cardWithId(String ID) {
        if (ID != null && ID.length() > 0) {
            if (cardsById.containsKey(ID)) {
                return cardsById.get(ID);
            }
        } else {
            if (idLessCards.size() > 0) {
                return idLessCards.poll();
            } else if (!unusedSyncIds.isEmpty()) {
                for (String syncID: unusedSyncIds) {
                    if (cardsById.containsKey(syncID)) {
                        // Returning right after the remove leaves the loop before the set's
                        // iterator is used again.
                        unusedSyncIds.remove(syncID);
                        return cardsById.get(syncID);
                    }
                }
            }
        }

        return null;
    }
}
