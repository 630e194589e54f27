/*
 * Groups cards that share a stacking key into stacks, chooses which card of each stack is shown on
 * top, and keeps stack position and per-card prayed state in step with the stored cards.
 * getCardStacksFromCards builds stacks from a flat list and sorts them by stack order. addCard
 * runs for each card as it is added and moves the top index to the most urgent card seen so far.
 * Rotation, removal and merging then move or recompute topCardIndex. The methods that change a
 * card's stack order, ordering, group or prayed time call update() on each card they change.
 */
package net.dravodex.prayermate.slides.subject;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.orm.Card;

public class CardStack implements Comparable {
    public static String TAG = "CardStack";

    /**
     * Public and mutable. topCardIndex indexes into this list, so changing the list from outside
     * can leave that index past the end.
     */
    public List<Card> cards;

    private String stackingKey;
    /**
     * Threshold used while adding cards: a card whose date falls before it becomes the top card.
     * Null means a never-prayed card is already on top.
     */
    private Date earliestPrayedFor;
    /**
     * Index of the card shown first. getTopCard logs and returns null when this index is past the
     * end.
     */
    private int topCardIndex = 0;
    private int stackOrder = 0;

    public static int ROTATE_FORWARDS = 1;
    public static int ROTATE_BACKWARDS = -1;

    public static List<CardStack> getCardStacksFromCards(List<Card> cardsToStack) {
        Map<String, CardStack> cardStackHash =  new HashMap<String, CardStack>();

        // The first card with a new key creates the stack and fixes its stack order; later cards
        // with that key are simply added to it.
        for(Card card: cardsToStack) {
            String currentStackKey = card.getStackingKey();
            CardStack currentStack = cardStackHash.get(currentStackKey);
            if (currentStack == null) {
                currentStack = new CardStack(currentStackKey);
                currentStack.setStackOrder(card.getStackOrder());
                cardStackHash.put(currentStackKey, currentStack);
            }
            currentStack.addCard(card);
        }
        List<CardStack> cardStacks = new ArrayList<CardStack>(cardStackHash.values());
        // Sorts by stack order, ascending. Stacks with equal order keep the HashMap iteration
        // order, which is unspecified.
        Collections.sort(cardStacks);
        return cardStacks;
    }

    private CardStack() {
        // Sets the threshold a year ahead, so any card last prayed before then beats it and
        // becomes the top card.
        Calendar oneYearFromNow = Calendar.getInstance();
        oneYearFromNow.add(Calendar.YEAR, 1);
        earliestPrayedFor = oneYearFromNow.getTime();
    }

    private CardStack(String stackingKey) {
        this();
        this.stackingKey = stackingKey;
        cards = new ArrayList<Card>();
    }

    public CardStack (Card card) {
        this();
        this.stackingKey = card.getStackingKey();
        this.setStackOrder(card.getStackOrder());
        cards = new ArrayList<Card>(1);
        this.addCard(card);
    }

    public CardStack (List<Card> cardsToAdd) {
        this();
        if(cardsToAdd == null || cardsToAdd.isEmpty()) {
            // The stacking key and stack order come from the first card, and addCard throws if any
            // later card has a different key.
            throw new IllegalArgumentException("A stack group must have cards");
        }
        stackingKey = cardsToAdd.get(0).getStackingKey();
        this.setStackOrder(cardsToAdd.get(0).getStackOrder());
        cards = new ArrayList<Card>(cardsToAdd.size());
        for(Card card: cardsToAdd) {
            addCard(card);
        }
    }

    public void markTopCardAsPrayed() {
        Card topCard = getTopCard();
        if (topCard != null) {
            topCard.setLastPrayed(new Date());
            // Saves the new last-prayed time straight away, so when stacks are next built, cards
            // prayed less recently or never prayed rank ahead of this one.
            topCard.update();
            Log.d("pm", "Marking " + topCard.getText() + " as prayed");
        }
    }

    public void rotateCards(int rotationDirection) {
        if (rotationDirection == ROTATE_FORWARDS) {
            Log.d("pm", "Rotate forwards");
            // Rotation wraps both ways. With three cards, forward from 2 gives 0, and backward
            // from 0 gives -1 + 3 = 2. Any other direction value leaves the index unchanged.
            topCardIndex = (topCardIndex + 1) % (cards.size());
        } else if(rotationDirection == ROTATE_BACKWARDS) {
            Log.d("pm", "Rotate backwards");
            topCardIndex = (topCardIndex - 1);
            if (topCardIndex < 0)
                topCardIndex = topCardIndex + cards.size();
        }

        if (topCardIndex >= cards.size()) {
            Log.v(TAG, "Max card index exceeded after rotate");
            FirebaseCrashlytics.getInstance().recordException(new Exception("Max card index exceeded after rotate"));
        }
    }

    public Card getTopCard() {
        if (cards.isEmpty()) {
            return null;
        } else {
            if (topCardIndex >= cards.size()) {
                Log.v(TAG, "Max card index exceeded during getTopCard");
                FirebaseCrashlytics.getInstance().recordException(new Exception("Max card index exceeded during getTopCard"));
                return null;
            }
            return cards.get(topCardIndex);
        }
    }

    public int getTopCardIndex() {
        return topCardIndex;
    }

    public Card removeTopCardFromStack() {
        // The stack must not be empty, because List.remove throws otherwise. If the removed card
        // was at the end, the index resets to 0: with three cards and the index at 2, two cards
        // remain and the top becomes index 0.
        Card topCard = cards.remove(topCardIndex);
        if(topCardIndex>= cards.size()) {
            topCardIndex = 0;
        }
        return topCard;
    }

    public void updateStackOrder(int newOrder) {
        setStackOrder(newOrder);
        for(Card card: cards) {
            card.setStackOrder(newOrder);
            card.update();
        }
    }

    public void mergeWith(CardStack other) {
        List<Card> cardsToMerge = other.getCards();
        // Adds this stack's current size to the other stack's top index, because the other stack's
        // cards are appended after these. With 2 cards here and the other stack's top at 1, the
        // top index becomes 3.
        topCardIndex = other.topCardIndex + cards.size();
        Card topCardOfMergeStack = other.getTopCard();
        if (topCardOfMergeStack == null) return;

        int thisStackOrdering = safeOrdering(topCardOfMergeStack.getOrdering());
        Date thisStackCutoffDate = topCardOfMergeStack.getCreated();

        Date now = new Date();
        int position = 0;
        // This stack's own cards take positions from 0 onwards and are marked as prayed now, so
        // they rank behind the merged cards that become unprayed.
        for (Card card: cards) {
            card.setOrdering(position);
            card.setStackGroup(stackingKey);
            card.setStackOrder(stackOrder);
            card.setLastPrayed(now);
            card.update();
            position += 1;
        }
        for (Card card: cardsToMerge) {
            int cardOrdering = safeOrdering(card.getOrdering());
            // The other stack's top card is the cutoff. Cards ordered after it, or level with it
            // and created no earlier, become unprayed; the rest are marked as prayed now.
            if (cardOrdering > thisStackOrdering || (cardOrdering == thisStackOrdering && !card.getCreated().before(thisStackCutoffDate))) {
                card.setLastPrayed(null);
            } else {
                card.setLastPrayed(now);
            }

            // Positions continue after this stack's cards, so with 2 cards here the merged cards
            // get 2, 3 and so on, under this stack's key and order.
            card.setOrdering(position);
            card.setStackGroup(stackingKey);
            card.setStackOrder(stackOrder);
            card.update();

            position += 1;
        }

        // Only this stack's list grows; the other stack's list still holds the same card
        // references.
        cards.addAll(cardsToMerge);
        if (topCardIndex >= cards.size()) {
            Log.v(TAG, "Max card index exceeded after merge");
            FirebaseCrashlytics.getInstance().recordException(new Exception("Max card index exceeded after merge"));
        }
    }

    /**
     * A null ordering counts as 0 in the merge cutoff comparisons.
     */
    private int safeOrdering(Integer ordering) {
        if(ordering == null) {
            return 0;
        }
        return ordering;
    }

    public int getNumberOfCards()  {
        return cards.size();
    }

    public boolean isEmpty() {
        return cards.size() == 0;
    }

    public String getStackingKey() {
        return stackingKey;
    }

    protected List<Card> getCards() {
        return cards;
    }

    private void setStackOrder(Integer newOrder) {
        // A missing stack order is treated as 0, so such stacks sort together with stacks whose
        // order is 0.
        if(newOrder == null) {
            stackOrder = 0;
        } else {
            stackOrder = newOrder;
        }
    }

    public Integer getStackOrder() {
        return stackOrder;
    }

    private void addCard(Card cardToAdd) {
        if(!cardToAdd.getStackingKey().equals(stackingKey)) {
            throw new IllegalArgumentException("tried to add card with stacking key: " + cardToAdd.getStackingKey() + " to stack with stacking key: " + stackingKey);
        }

        Date lastPrayedDate = cardToAdd.getLastPrayed();
        Date eventTime = cardToAdd.getEventTime();

        if(eventTime != null) {
            // Events before midnight this morning never become the top card. An event from today
            // or later becomes top if it is earlier than the threshold, or if the threshold is
            // null because a never-prayed card was on top, and that event's time becomes the new
            // threshold.
            if (eventTime.before(PMDateHelper.midnightThisMorning())) {
                // Past events never become the top card
            } else if(earliestPrayedFor == null || eventTime.before(earliestPrayedFor)) {
                topCardIndex = cards.size();
                earliestPrayedFor = eventTime;
            }
        } else if (earliestPrayedFor != null && lastPrayedDate == null) {
            // This card has never been prayed for, so show it first
            earliestPrayedFor = null;
            // Clearing the threshold stops any later prayed card from taking the top, although a
            // later event from today or after still can.
            topCardIndex = cards.size();
        } else if (earliestPrayedFor != null && lastPrayedDate.before(earliestPrayedFor)) {
            // This is the least recently prayed for card so far, so show it first
            earliestPrayedFor = lastPrayedDate;
            // For example, cards last prayed three days ago, five days ago and never, added in
            // that order, move the top index to 0, then to 1, then to 2.
            topCardIndex = cards.size();
        }

        cards.add(cardToAdd);
        if (topCardIndex >= cards.size()) {
            Log.v(TAG, "Max card index exceeded after add card");
            FirebaseCrashlytics.getInstance().recordException(new Exception("Max card index exceeded after add card"));
        }
    }

    public int compareTo(Object other) {
        CardStack otherStack = (CardStack) other;
        // Compares boxed stack orders. getStackOrder never returns null, because stackOrder is an
        // int.
        return this.getStackOrder().compareTo(otherStack.getStackOrder());
    }

}
