/*
 * Checks the database layer in two ways. First, data written through the app's model objects is
 * read back through a separate DAO session. Second, a database built at schema 33 is upgraded by
 * DBHelper and can still be read. The new DaoSession in the first test makes the reads go to the
 * database and not to objects the writing session may hold. The second test builds its old file
 * beside the app's own database under a .test name and closes it before DBHelper opens the
 * database.
 */
package net.dravodex.prayermate.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.DBHelper;
import net.dravodex.prayermate.PrayerMateApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void storesAListWithSubjectsAndCardsAndReadsThemBack() {
        Context context = AppHost.app();
        Category list = Category.createCategory();
        list.setName("Family");
        list.update();
        for (String name : new String[] {"Anna", "Ben"}) {
            Subject subject = Subject.createSubject(context, false);
            subject.setName(name);
            subject.setCategory(list);
            subject.update();
            // Each subject gets one card, and the final check expects subjects and cards in the
            // order they were created.
            Card card = Card.createCardForSubject(context, subject, 0);
            card.setText("Pray for " + name);
            card.update();
        }

        DaoSession fresh = new DaoMaster(((PrayerMateApplication) context).getSession().getDatabase()).newSession();
        Category read = fresh.getCategoryDao().load(list.getId());
        assertEquals("Family", read.getName());
        List<String> texts = new ArrayList<>();
        for (Subject subject : read.getSubjects()) {
            for (Card card : subject.getCards()) {
                texts.add(subject.getName() + ": " + card.getText());
            }
        }
        // Both rows must come back in creation order, Anna first and then Ben, each joined to its
        // own card text.
        assertEquals(List.of("Anna: Pray for Anna", "Ben: Pray for Ben"), texts);
    }

    @Test
    public void upgradesAnOlderDatabaseAndReadsIt() {
        Context context = AppHost.app();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DBHelper.DATABASE_NAME + ".test"), null);
        // Tables are built from the current schema, and then the tags column is dropped to
        // recreate the older layout.
        DaoMaster.createAllTables(old, false);
        // The card table as it was before schema 34 added the tags column.
        old.execSQL("ALTER TABLE card DROP COLUMN " + CardDao.Properties.Tags.columnName);
        ContentValues card = new ContentValues();
        card.put(CardDao.Properties.Text.columnName, "Pray for Anna");
        // The text is the value checked after the upgrade; seen count and markdown are filled with
        // 0.
        card.put(CardDao.Properties.SeenCount.columnName, 0);
        card.put(CardDao.Properties.Markdown.columnName, 0);
        old.insert(CardDao.TABLENAME, null, card);
        // Marking the file as version 33 makes DBHelper run its upgrade path when it opens the
        // file.
        old.setVersion(33);
        old.close();

        SQLiteDatabase upgraded = new DBHelper(context, true).getWritableDatabase();
        // After opening, the version must equal the current schema version, and the one card must
        // survive with no tags.
        assertEquals(DaoMaster.SCHEMA_VERSION, upgraded.getVersion());
        List<Card> cards = new DaoMaster(upgraded).newSession().getCardDao().loadAll();
        assertEquals(1, cards.size());
        assertEquals("Pray for Anna", cards.get(0).getText());
        assertNull(cards.get(0).getTags());
    }
}
