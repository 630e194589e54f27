/*
 * Assigns sync IDs derived from names and URLs to categories, subjects, feeds and cards that lack
 * one, and rewrites older slash-separated IDs into the current pipe form. The constructor scans
 * stored IDs containing "|+" and records the highest number used for each base, which is the ID
 * minus its trailing digits. fillInMissingSyncIDs then draws the next free number from that shared
 * map. Category IDs and name-based subject IDs hash a sanitised name with MD5. Card IDs reuse
 * their subject's ID, so each subject gets its ID before its cards are handled.
 */
package net.dravodex.prayermate.dropbox;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.xuender.unidecode.Unidecode;

import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.ORMObject;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;

public class SyncIDGenerator {
    private static final String TAG = "SyncIDGenerator";
    /**
     * Maps an ID base such as "c+<hash>|+" to how many numbers it has used; the next number comes
     * from this count and a starting number for each kind of object.
     */
    HashMap<String, Integer> mUsageCounts;
    Context mContext;

    public SyncIDGenerator(Context context) {
        mContext = context;
        populateUsageCounts();
    }

    /**
     * Categories and subjects number from 1 and cards from 0, the same starting numbers used when
     * new IDs are generated. A stored "c+X|+3" leaves count 3, so the next category with base
     * "c+X|+" gets 4.
     */
    private void populateUsageCounts() {
        mUsageCounts = new HashMap<>();

        for (Category c : getExistingSyncIDCategories()) {
            String baseSyncID = popTrailingNumberFromSyncID(c.getSyncID());
            if (baseSyncID != null) {
                trackHighestUsageCount(baseSyncID, c.getSyncID(), 1);
            }
        }

        for (Subject s : getExistingSyncIDSubjects()) {
            String baseSyncID = popTrailingNumberFromSyncID(s.getSyncID());
            if (baseSyncID != null) {
                trackHighestUsageCount(baseSyncID, s.getSyncID(), 1);
            }
        }

        for (Card card : getExistingSyncIDCards()) {
            String baseSyncID = popTrailingNumberFromSyncID(card.getSyncID());
            if (baseSyncID != null) {
                // A card ID "k+X|+1+2" gives base "k+X|+1+" and count 2 - 0 + 1 = 3, so the next
                // card under that subject gets 0 - 1 + 4 = 3.
                trackHighestUsageCount(baseSyncID, card.getSyncID(), 0);
            }
        }
    }


    /// Fill in missing Sync IDs

    public void fillInMissingSyncIDs() {
        final List<Category> categories = Category.getVisibleCategoriesOrderedByOrderAndCreation();
        Log.v(TAG, "Filling missing Sync IDs for " + categories.size() + " categor(ies)");
        for (int i = 0; i < categories.size(); i++) {
            final Category category = categories.get(i);
            if (category == null) continue;

            if (shouldGenerateLocalIdForObject(category)) {
                // The name is sanitised, hashed and given a number. The first category called
                // "Family" gets suffix 1 and a second one gets 2.
                String syncID = "c+" + mutate(sanitise(category.getName())) + "|+";
                syncID += trackAndReturnUsageCount(syncID, 1);
                category.setSyncID(syncID);
                category.update();
            }

            // Collects objects whose update threw SQLiteException. Each is retried once after all
            // of this category's subjects and cards are done; a second failure is only printed.
            ArrayList<ORMObject> failedUpdates = new ArrayList<>();

            for (int j = 0; j < category.getSubjects().size(); j++) {
                final Subject subject = category.getSubjects().get(j);
                if (subject == null) continue;

                final Feed feed = subject.getFeed();
                // The feed gets its ID before its subject because the subject's ID is built from
                // the feed's stored ID. If generateSyncIDForFeed returns null, the feed stays
                // without an ID and the subject falls back to its name.
                if (feed != null && shouldGenerateLocalIdForObject(feed)) {
                    feed.setSyncID(generateSyncIDForFeed(feed));

                    try {
                        feed.update();
                    }
                    catch(SQLiteException e) {
                        failedUpdates.add(feed);
                    }
                }

                if (shouldGenerateLocalIdForObject(subject)) {
                    String syncID = null;
                    if (subject.getFeed() != null) {
                        syncID = generateSyncIDForFeedSubject(subject);
                    }
                    if (syncID == null) {
                        syncID = "s+" + mutate(sanitise(subject.getName())) + "|+";
                    }

                    // The counter is appended to feed-derived IDs too, so such a subject ends up
                    // as "s+" + feed ID + number.
                    syncID += trackAndReturnUsageCount(syncID, 1);
                    subject.setSyncID(syncID);

                    try {
                        subject.update();
                    }
                    catch(SQLiteException e) {
                        failedUpdates.add(subject);
                    }
                }

                For2:
                for (Card card : getOrderedCardsForSubject(subject)) {
                    if (card == null) continue For2;

                    // A card ID is the subject ID with its leading "s" turned into "k", plus "+"
                    // and a number from 0. Subject "s+H|+1" gives "k+H|+1+0", then "k+H|+1+1".
                    // Cards are skipped when their subject's ID is missing or does not start with
                    // "s+".
                    if (shouldGenerateLocalIdForObject(card)) {
                        String syncIDBase = subject.getSyncID();
                        if (syncIDBase == null || !syncIDBase.substring(0, 2).equals("s+")) continue For2;
                        String syncID = "k" + syncIDBase.substring(1) + "+";
                        syncID += trackAndReturnUsageCount(syncID, 0);
                        card.setSyncID(syncID);
                        try {
                            card.update();
                        }
                        catch(SQLiteException e) {
                            failedUpdates.add(card);
                        }
                    }
                }
            }

            for (ORMObject object : failedUpdates) {
                try {
                    object.update();
                }
                catch(SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }

        Category category = Category.getArchiveCategory(false); // Don't create if non-existent
        if (category != null) {
            category.setSyncID("|||+_archive_+|||");
            category.update();
        }
    }

    /**
     * Feed and feed-subject cases return early. Any other ID comes back unchanged unless it
     * contains "/".
     */
    public String migrateDropboxStyleSyncID(ORMObject object, String syncID) {

        // Feed-based subjects formerly had their URL as Sync IDs

        if (object != null && object.isFeed()) {
            Feed feed = (Feed) object;
            // An ID that starts with "http" and is longer than four characters is kept. Anything
            // else is replaced by a URL-derived ID, which is null for an unmigrated feed or a feed
            // without a URL.
            if (syncID != null && syncID.length() > 4 && syncID.substring(0, 4).equals("http")) {
                return syncID;
            } else {
                return generateSyncIDForFeed(feed);
            }
        }

        if (object != null && object.isSubject()) {
            Subject subject = (Subject) object;
            Feed feed = subject.getFeed();
            if (feed != null && feed.getSyncID() != null) {
                // The subject ID is rebuilt only while the feed still has a URL-style ID. A null
                // result falls through to the handling below.
                if (feed.getSyncID().startsWith("http")) {
                    String newSyncID = generateSyncIDForFeedSubject(subject);
                    if (newSyncID != null) {
                        Log.v(TAG, "[REMOVE] Migrated feed-subject sync ID to " + newSyncID);
                        return newSyncID;
                    }
                }
            }
        }


        if (syncID != null && syncID.contains("/")) {
            Log.v(TAG, "[REMOVE] Migrating old key " + syncID);

            // Matches a lowercase letter, "+", a name part, then digits and plus signs after the
            // last "/"; the greedy name part may itself hold "/". Example: "c+my_list/1" becomes
            // "c+<MD5 of my_list>/1".
            String regex = "^([a-z])\\+([-._+=/a-z0-9]+)/([+0-9]*)$";
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(syncID);
            if (m.matches() && m.groupCount() >= 3) {
                String keyNamePortion = sanitise(m.group(2));
                String mutatedKeyNamePortion = mutate(keyNamePortion);

                Log.v(TAG, "[REMOVE] Migrating descriptor from " + keyNamePortion + " to " + mutatedKeyNamePortion);

                String replacement = "$1+" + mutatedKeyNamePortion + "/$3";
                syncID = m.replaceFirst(replacement);
                Log.v(TAG, "[REMOVE] New key is " + syncID);
            }

            // Example: card "k+my_list/+3" becomes "k+<hash>|+3". Its last component "+3" splits
            // on "+" into two parts, which marks an ID holding only the subject number. The card's
            // ordering (0 when unset or not a card) is then appended, so ordering 5 gives
            // "k+<hash>|+3+5".
            syncID = syncID.replace("/", "|");
            if (syncID.startsWith("k+") && syncID.contains("|+")) {
                String[] components = syncID.split("\\|");
                String trailingComponent = components[components.length - 1];
                String[] subcomponents = trailingComponent.split("\\+");
                if (subcomponents.length - 1 == 1) {
                    int ordering = 0;
                    if (object != null && object.isCard()) {
                        Card card = (Card) object;
                        if (card.getOrdering() != null) {
                            ordering = card.getOrdering();
                        }
                    }
                    syncID += "+" + ordering;
                }
            }
        }
        return syncID;
    }

    /// Sync ID generation


    public static String generateSyncIDForFeed(Feed feed) {
        String feedUrl = feed.getUrl();
        if (feedUrl != null && feedUrl.length() > 0 && feed.getMigrated()) {
            final String feedSyncID = sanitise(feedUrl, false, 768);
            if (feedSyncID.length() > 0) return feedSyncID;
        }
        return null;
    }

     public static String generateSyncIDForFeedSubject(Subject subject) {
        final Feed feed = subject != null ? subject.getFeed() : null;
        if (feed == null) return null;

        final String feedSyncID = feed.getSyncID();
        if (feedSyncID == null || feedSyncID.length() <= 0) return null;
        // Keeping the last 766 characters holds the result, with its "s+" prefix, to at most 768.
        String truncatedFeedSyncId = feedSyncID.length() > 766 ? feedSyncID.substring(feedSyncID.length() - 766) : feedSyncID;
        return "s+" + truncatedFeedSyncId;
    }


    /// Mutation, sanitisation and counting


    public String mutate(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return input;
        }
        md.update(input.getBytes(), 0, input.length());
        // Hex from an unsigned BigInteger has no leading zeros, so the result can be shorter than
        // 32 characters. Without MD5 the input is returned as it is.
        BigInteger i = new BigInteger(1, md.digest());
        return String.format("%s", i.toString(16)).toUpperCase();
    }

    boolean shouldGenerateLocalIdForObject(ORMObject object) {
        // Only a null ID counts as missing; an empty string is treated as present.
        return (object != null && object.getSyncID() == null);
    }

    /**
     * Returns startingNumber - 1 + the new count: the first call returns 1 for start 1 and 0 for
     * start 0.
     */
    int trackAndReturnUsageCount(String base, int startingNumber) {
        Integer count = mUsageCounts.get(base);
        if (count == null) {
            count = 0;
        }
        count++;
        mUsageCounts.put(base, count);
        return (startingNumber - 1 + count);
    }

    private void trackHighestUsageCount(String base, String syncID, int startingNumber) {
        int count;
        try {
            // An ID with no trailing digits leaves an empty suffix, which throws
            // NumberFormatException, and the base is then just counted once more. Otherwise only a
            // higher count replaces the stored one, so the map keeps the maximum.
            count = Integer.parseInt(syncID.substring(base.length())) - startingNumber + 1;
        } catch (NumberFormatException e) {
            trackAndReturnUsageCount(base, startingNumber);
            return;
        }
        Integer current = mUsageCounts.get(base);
        if (current == null || current < count) {
            mUsageCounts.put(base, count);
        }
    }

    protected static String sanitise(String input) {
        return sanitise(input, true, 25);
    }

    static String sanitise(String input, boolean areSubCharactersAllowed, int length){
        // Spaces become underscores both before and after transliteration because Unidecode can
        // emit spaces. NFD splits any remaining accents into marks that the filter then drops.
        // Truncation comes before lowercasing, so "Café Group" gives "cafe_group".
        String spaceReplaced = input.replace(" ", "_");
        String unidecode     = Unidecode.decode(spaceReplaced);
        spaceReplaced = unidecode.replace(" ", "_");
        String nfdNormalizedString = Normalizer.normalize(spaceReplaced, Normalizer.Form.NFD);
        String trimmed;
        if (areSubCharactersAllowed) {
            trimmed = nfdNormalizedString.replaceAll("[^a-zA-Z0-9\\-_+=]","");
        } else {
            trimmed = nfdNormalizedString.replaceAll("[^a-zA-Z0-9]","");
        }
        trimmed = trimmed.length() > length ? trimmed.substring(0, length) : trimmed;
        return trimmed.toLowerCase(Locale.US);
    }


    /// Database Queries

    private List<Category> getExistingSyncIDCategories() {
        QueryBuilder<Category> qb = Category.getQueryBuilder();
        qb.where(qb.and(CategoryDao.Properties.Visible.eq(true),
                CategoryDao.Properties.SyncID.like("%|+%")));
        qb.orderAsc(CategoryDao.Properties.Ordering);
        return qb.list();
    }

    private List<Subject> getExistingSyncIDSubjects() {
        QueryBuilder<Subject> qb = Subject.getQueryBuilder(mContext);
        qb.where(SubjectDao.Properties.SyncID.like("%|+%"));
        qb.orderAsc(SubjectDao.Properties.Ordering);
        return qb.list();
    }

    private List<Card> getExistingSyncIDCards() {
        QueryBuilder<Card> qb = Card.getQueryBuilder(mContext);
        qb.where(CardDao.Properties.SyncID.like("%|+%"));
        qb.orderAsc(CardDao.Properties.StackOrder);
        qb.orderAsc(CardDao.Properties.Ordering);
        return qb.list();
    }

    /**
     * Cards are numbered in stack, ordering, creation and id order, so the first card in this
     * order gets 0.
     */
    private List<Card> getOrderedCardsForSubject(Subject subject) {
        QueryBuilder<Card> qb = Card.getQueryBuilder(mContext);
        qb.where(CardDao.Properties.SubjectId.eq(subject.getId()));
        qb.orderAsc(CardDao.Properties.StackOrder);
        qb.orderAsc(CardDao.Properties.Ordering);
        qb.orderAsc(CardDao.Properties.Created);
        qb.orderAsc(CardDao.Properties.Id);
        return qb.list();
    }

    /// Utility

    public String popTrailingNumberFromSyncID(String syncID) {
        // Returns null for IDs without "|+", which carry no number. Otherwise it strips trailing
        // digits: "s+H|+12" gives "s+H|+". Callers pass IDs matched by LIKE, which never matches
        // null.
        if (!syncID.contains("|+")) return null;
        return syncID.replaceAll("\\d*$", "");
    }

}
