/*
 * Holds one DAO per entity type for a single session over a shared database. The constructor
 * clones each DaoConfig from the DaoMaster map and gives the clone an identity scope of the
 * requested type. It then builds the DAO on that clone with this session as owner and registers
 * the DAO under its entity class. clear empties every DAO's identity scope, and the getters hand
 * out the DAOs built here.
 */
package net.dravodex.prayermate.orm;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cardDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig subjectDaoConfig;
    private final DaoConfig feedDaoConfig;
    private final DaoConfig subjectscheduleDaoConfig;
    private final DaoConfig prayerPackDaoConfig;
    private final DaoConfig attachmentDaoConfig;
    private final DaoConfig reminderDaoConfig;

    private final CardDao cardDao;
    private final CategoryDao categoryDao;
    private final SubjectDao subjectDao;
    private final FeedDao feedDao;
    private final SubjectscheduleDao subjectscheduleDao;
    private final PrayerPackDao prayerPackDao;
    private final AttachmentDao attachmentDao;
    private final ReminderDao reminderDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope, so cached entities are not
        // shared between sessions. Each of the eight DAO classes must be present in the map, as
        // DaoMaster's constructor ensures, or get returns null and clone throws.
        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        cardDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        subjectDaoConfig = daoConfigMap.get(SubjectDao.class).clone();
        subjectDaoConfig.initIdentityScope(type);

        feedDaoConfig = daoConfigMap.get(FeedDao.class).clone();
        feedDaoConfig.initIdentityScope(type);

        subjectscheduleDaoConfig = daoConfigMap.get(SubjectscheduleDao.class).clone();
        subjectscheduleDaoConfig.initIdentityScope(type);

        prayerPackDaoConfig = daoConfigMap.get(PrayerPackDao.class).clone();
        prayerPackDaoConfig.initIdentityScope(type);

        attachmentDaoConfig = daoConfigMap.get(AttachmentDao.class).clone();
        attachmentDaoConfig.initIdentityScope(type);

        reminderDaoConfig = daoConfigMap.get(ReminderDao.class).clone();
        reminderDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope, since each DAO uses
        // the scope of the config it is given. Passing this lets attachEntity link entities to
        // this session.
        cardDao = new CardDao(cardDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        subjectDao = new SubjectDao(subjectDaoConfig, this);
        feedDao = new FeedDao(feedDaoConfig, this);
        subjectscheduleDao = new SubjectscheduleDao(subjectscheduleDaoConfig, this);
        prayerPackDao = new PrayerPackDao(prayerPackDaoConfig, this);
        attachmentDao = new AttachmentDao(attachmentDaoConfig, this);
        reminderDao = new ReminderDao(reminderDaoConfig, this);

        // Maps each entity class to its DAO so that the base session's generic methods can find
        // the right DAO for a given object.
        registerDao(Card.class, cardDao);
        registerDao(Category.class, categoryDao);
        registerDao(Subject.class, subjectDao);
        registerDao(Feed.class, feedDao);
        registerDao(Subjectschedule.class, subjectscheduleDao);
        registerDao(PrayerPack.class, prayerPackDao);
        registerDao(Attachment.class, attachmentDao);
        registerDao(Reminder.class, reminderDao);
    }
    
    public void clear() {
        // Once the scopes are cleared, cached instances are forgotten, and the next load of any
        // key reads the row from the database again.
        cardDaoConfig.getIdentityScope().clear();
        categoryDaoConfig.getIdentityScope().clear();
        subjectDaoConfig.getIdentityScope().clear();
        feedDaoConfig.getIdentityScope().clear();
        subjectscheduleDaoConfig.getIdentityScope().clear();
        prayerPackDaoConfig.getIdentityScope().clear();
        attachmentDaoConfig.getIdentityScope().clear();
        reminderDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO made for this session in the constructor, so every caller
     * of one session shares the same instance and identity scope.
     */
    public CardDao getCardDao() {
        return cardDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public SubjectDao getSubjectDao() {
        return subjectDao;
    }

    public FeedDao getFeedDao() {
        return feedDao;
    }

    public SubjectscheduleDao getSubjectscheduleDao() {
        return subjectscheduleDao;
    }

    public PrayerPackDao getPrayerPackDao() {
        return prayerPackDao;
    }

    public AttachmentDao getAttachmentDao() {
        return attachmentDao;
    }

    public ReminderDao getReminderDao() {
        return reminderDao;
    }

}
