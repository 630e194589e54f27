/*
 * Adds card behavior on top of the ORMObject base: static factories and queries that go through
 * getSession().getCardDao(), PDF attachment handling, prayer tracking, stacking keys, titles and
 * cloud-sync rules. Most instance methods first narrow this object to a Card through
 * getAsCardOrNull. When that fails they do nothing, or return null, zero or an empty list;
 * otherwise they work through Card's accessors and its DAO-backed relations. New cards get their
 * defaults from init() before addToDatabase inserts them, so the inserted row already holds those
 * values. One FirebaseORMMapper is created on first use and shared by every card.
 */
package net.dravodex.prayermate.orm;

import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.firebase.CardFirebaseMapper;
import net.dravodex.prayermate.firebase.FirebaseORMMapper;

public abstract class CardBase extends ORMObject {

    @Override
    public boolean isCard() {
        return true;
    }

    /**
     * Hooks that Card implements, so the methods here can reach the archived flag and the subject
     * relation without a cast.
     */
    public abstract Boolean getArchived();
    public abstract Subject get_subject_private();
    public abstract void set_subject_private(Subject subject);

    /**
     * Null until the first getCardCouchbaseMapper call, which stores the shared mapper here.
     */
    protected static FirebaseORMMapper couchbaseMapper;

    public static Card createCard(Context context) {
        Card c = new Card();

        // init runs before the insert, so the creation date, counters and stack group are already
        // in the first stored row.
        c.init();

        c.addToDatabase();

        return c;
    }

    public static Card createCardForSubject(Context context, Subject subject, int ordering) {
        Card c = new Card();

        c.init();

        // The card is not in the database yet, so setSubject skips looking up an old subject and
        // only resets the new subject's card list.
        c.setSubject(subject);

        // The ordering argument is stored as stackOrder, not in the ordering column.
        c.setStackOrder(ordering);

        c.addToDatabase();

        return c;
    }

    public static void deleteCard(Context context, Card c) {
        if (c == null || context == null)
            return;

        // Attachments and their files are removed first, while the card can still load its
        // attachment list.
        c.deleteAttachments(context, true);
        c.delete();
    }

    /**
     * Returns null when there is no session or when no row has that id.
     */
    public static Card getCard(Context context, Long cardId) {
        if (getSession() != null) {
            CardDao dao = getSession().getCardDao();

            List<Card> list = dao.queryBuilder()
                    .where(CardDao.Properties.Id.eq(cardId))
                    .limit(1)
                    .list();

            if (list.size() > 0) {
                return list.get(0);
            }
        }

        return null;
    }

    /**
     * Uses greenDAO's insertWithoutSettingPk, so the new row id is returned but not written into
     * the card's id field. A non-card object returns null here, whereas addToDatabase returns 0.
     */
    public Long addToDatabaseSkippingCache() {
        Card card = getAsCardOrNull();

        if (card == null) {
            return null; // is not a card
        }

        return getSession().getCardDao().insertWithoutSettingPk(card);
    }

    public void init() {

        if (Card.class.isInstance(this)) {
            Card c = null;
            c = Card.class.cast(this);

            c.setCreated(new Date());
            c.setSeenCount(0);
            c.setMarkdown(false);
            c.setArchived(false);

            // A random group means each new card forms its own stack until the group is changed;
            // getStackingKey's fallbacks apply only when the group is empty.
            c.setStackGroup(UUID.randomUUID().toString());
        }
    }

    /**
     * Returns null when there is no session, so callers must check before building a query.
     */
    public static QueryBuilder<Card> getQueryBuilder(Context context) {
        if (getSession() != null) {
            CardDao dao = getSession().getCardDao();

            return dao.queryBuilder();
        }

        return null;
    }

    /**
     * A null archived flag counts as not archived.
     */
    public boolean isArchivedSafe() {
        return Boolean.TRUE.equals(getArchived());
    }

    public PrayerPack getPrayerPack(Context context) {
        Card c = getAsCardOrNull();

        if (c == null)
            return null;

        return PrayerPack.getPrayerPackBySlug(context, c.getPrayerPackSlug());
    }

    public Subject getSubject() {
        return get_subject_private();
    }

    public void setSubject(Subject subject) {

        Subject oldSubject;

        // A card built with new Card() has no session, and get_subject_private would throw when it
        // needs to load, so the old subject is only read for cards already in the database.
        if (isInDatabase())
            oldSubject = get_subject_private();
        else
            oldSubject = null;

        // Reference comparison: passing the subject already set returns early, with no reset and
        // no change to the key.
        if (oldSubject == subject)
            return;

        // Both the old and the new subject reset their cached card lists, so each one queries
        // again and sees the move.
        if (oldSubject != null)
            oldSubject.resetCards();

        set_subject_private(subject);

        if (subject != null)
            subject.resetCards();
    }

    private Card getAsCardOrNull() {
        if (Card.class.isInstance(this))
            return Card.class.cast(this);
        return null;
    }

    public Long addToDatabase() {
        Card c = getAsCardOrNull();

        if (c == null) {
            // A non-card object returns 0 rather than null.
            return 0l; // is not a card
        }

        getSession().getCardDao().insert(c);
        return c.getId(); // by now we should have the autogenerated id, too
    }

    public void setPrayed(Context context, Date prayedDate) {
        Card card = getAsCardOrNull();

        if (card == null) {
            return; // not a card
        }

        // A null date means now. The seen count goes up by one, for example from 3 to 4, and the
        // changes are saved through update().
        card.setLastPrayed(prayedDate != null ? prayedDate : new Date());
        card.setSeenCount(card.getSeenCount() + 1);
        card.setPrayedRecently(true);
        card.update();
    }

    public void deleteAttachments(Context context, boolean deleteFileToo) {
        Card c = getAsCardOrNull();

        // getAttachments throws DaoException for a card without a session, so this check does not
        // protect a detached card.
        if (c == null || context == null || c.getAttachments() == null)
            return;

        List<Attachment> attachments = c.getAttachments();

        boolean needsReset = false;

        FileAttacher fa = new FileAttacher(context);

        for (int i = 0; i < attachments.size(); i++) {

            Attachment att = attachments.get(i);

            if (att == null)
                continue;

            if (deleteFileToo)
                att.deleteSelfIncludingFile(context, fa);
            else
                att.delete();

            needsReset = true;
        }

        // Resets only if something was deleted, so the next getAttachments queries again instead
        // of returning the list loaded before the deletions.
        if (needsReset) {
            c.resetAttachments();
        }
    }

    public void removePDFAttachments(Context context, FileAttacher fa) {
        Card c = getAsCardOrNull();

        if (c == null || context == null || c.getAttachments() == null)
            return;

        List<Attachment> attachments = c.getAttachments();

        boolean needsReset = false;

        for (int i = 0; i < attachments.size(); i++) {

            Attachment att = attachments.get(i);

            if (att == null)
                continue;

            // attachment type 0 is a PDF
            if (att.getAttachmentType() != null && att.getAttachmentType() == Attachment.kPDFAttachmentType) {
                att.deleteSelfIncludingFile(context, fa);
                needsReset = true;
            }
        }

        if (needsReset) {
            c.resetAttachments();
        }
    }

    /**
     * Creates an attachment, links it to this card, marks the file as held locally with the PDF
     * type, and saves it with update().
     */
    public void addPDFAttachment(Context context, String localPath) {
        Card c = getAsCardOrNull();

        if (c == null) {
            return;
        }

        Attachment a = Attachment.createAttachment();

        a.setCard(c);
        a.setLocalPath(localPath);
        a.setHasLocally(true);
        a.setAttachmentType(Attachment.kPDFAttachmentType);
        a.update();
    }

    /**
     * Returns the first PDF in the order of the attachment list, or null for a card that is not in
     * the database or has no PDF.
     */
    public Attachment getPrimaryAttachedPDF() {

        Card c = getAsCardOrNull();

        if (c == null || !c.isInDatabase() || c.getAttachments() == null)
            return null;

        List<Attachment> attachments = c.getAttachments();

        for (Attachment att : attachments) {

            if (att == null)
                continue;

            if (att.getAttachmentType() != null && att.getAttachmentType() == Attachment.kPDFAttachmentType) {
                return att;
            }
        }

        return null;
    }

    public boolean hasAttachedPDF() {
        return getPrimaryAttachedPDF() != null;
    }

    public List<String> getPDFPaths() {
        return getPDFPaths(null);
    }

    /**
     * Despite the name, it checks each non-null attachment of any type and keeps every non-empty
     * path that requestAndVerifyLocalPath returns. The listener may be null, as the overload above
     * passes.
     */
    public List<String> getPDFPaths(AttachmentListener listener) {
        List<String> pdfs = new ArrayList<String>();

        Card c = getAsCardOrNull();

        if (c == null || c.getAttachments() == null)
            return pdfs;

        for (int i = 0; i < c.getAttachments().size(); i++) {
            Attachment att = c.getAttachments().get(i);

            if (att == null)
                continue;

            String path = Attachment.requestAndVerifyLocalPath(att, listener);

            if (path != null && path.length() > 0)
                pdfs.add(path);
        }

        return pdfs;
    }

    public static Card findExistingPlainCard(Context context, Subject subject, boolean cached) {
        Card result = null;

        if (context == null || subject == null)
            return result;

        // A plain card here is one for the subject that has neither a schedule date nor a
        // day-of-month.
        QueryBuilder<Card> qb = getSession().getCardDao().queryBuilder()
                .where(CardDao.Properties.SubjectId.eq(subject.getId()),
                        CardDao.Properties.FeedScheduleDate.isNull(),
                        CardDao.Properties.FeedScheduleDayOfMonth.isNull());

        LazyList<Card> list;
        // cached chooses listLazy over listLazyUncached; either way the lazy list holds a cursor,
        // which the close below releases.
        if (cached)
            list = qb.listLazy();
        else
            list = qb.listLazyUncached();

        if (list.size() > 0)
            result = list.get(0);

        list.close();

        return result;
    }

    public static Card findByPermalink(Context context, Subject subject, String permalink, boolean cached) {
        Card result = null;

        if (context == null || subject == null || permalink == null)
            return result;

        // Returns the first card whose subject and permalink both match; a null permalink returns
        // null without a query.
        QueryBuilder<Card> qb = getSession().getCardDao().queryBuilder()
                .where(CardDao.Properties.SubjectId.eq(subject.getId()),
                        CardDao.Properties.Permalink.eq(permalink));

        LazyList<Card> list;
        if (cached)
            list = qb.listLazy();
        else
            list = qb.listLazyUncached();

        if (list.size() > 0)
            result = list.get(0);

        list.close();

        return result;
    }

    public static boolean haveAnyBeenPrayed(Context context) {

        if (context == null)
            return false;

        // Looks for any card with a lastPrayed value, stopping at the first match.
        QueryBuilder<Card> qb = getSession().getCardDao().queryBuilder().
                where(CardDao.Properties.LastPrayed.isNotNull())
                .limit(1);

        List<Card> list = qb.list();

        return list.size() > 0;
    }

    public boolean isFeedCard() {
        Card card = getAsCardOrNull();
        // A feed card is any card with a non-empty permalink.
        return card != null && (card.getPermalink() != null && card.getPermalink().length() > 0);
    }

    public String getStackingKey() {
        Card c = getAsCardOrNull();

        if (c == null) {
            return null;
        }

        String key = c.getStackGroup();

        // For example, a card with an empty group and id 42 gets the key "42", and an empty-group
        // feed card whose subject has feed id 7 gets "7".
        if (TextUtils.isEmpty(key)) {
            // without a stacking group, fall back to the feed or the card itself
            if (c.isFeedCard()) {
                key = String.valueOf(c.getSubject().getFeedId()); // stack all cards fetched from the same feed

            } else {
                key = String.valueOf(c.getId()); // each card should be an individual stack
            }
        }

        return key;
    }

    @Override
    public boolean shouldSendToCloud() {

        if (!super.shouldSendToCloud())
            return false;

        Card card = getAsCardOrNull();
        if (card == null)
            return false;

        // Feed cards, those with a non-empty permalink, are never sent even when the base class
        // allows it.
        return !(card.getPermalink() != null && card.getPermalink().length() > 0);
    }

    public Category getCategory() {
        if (getSubject() != null)
            return getSubject().getCategory();
        return null;
    }

    public String getCardTitle() {
        String title = getSubject() != null ? getSubject().getName() : null;

        if (title == null)
            title = "";

        Card card = getAsCardOrNull();

        if (card != null) {
            // Ordering is zero-based in storage but shown one-based. For subject "Family" with
            // ordering 2 the title is "Family #3"; with ordering 0 or null it stays "Family"; with
            // no subject it becomes "" or " #3".
            if (card.getOrdering() != null && card.getOrdering() > 0) {
                title += " #" + (card.getOrdering() + 1);
            }
        }

        return title;
    }

    public boolean isSharedListCard() {
        Category cat = getCategory();
        // Without a category the card does not count as a shared-list card.
        if (cat != null)
            return cat.isSharedList();
        return false;
    }

    static public FirebaseORMMapper getCardCouchbaseMapper() {
        // Creates the mapper on first use; later calls return the same instance.
        if (couchbaseMapper == null)
            couchbaseMapper = new CardFirebaseMapper();

        return couchbaseMapper;
    }

    @Override
    public FirebaseORMMapper getFirebaseMapper() {
        // Every card returns the one shared mapper rather than building its own.
        return getCardCouchbaseMapper();
    }

}
