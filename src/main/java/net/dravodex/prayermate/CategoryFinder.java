/*
 * Indexes visible categories by name once at construction, then matches a requested name and sync
 * ID to an existing category. nextCategoryWithName tries the sync ID first through the
 * application's DAO session, then falls back to the name index. In one-shot mode, the default,
 * each match is removed from its name queue, so repeated calls with one name walk through
 * same-named categories in load order. The index is not refreshed after construction.
 */
package net.dravodex.prayermate;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;

public class CategoryFinder {
    Context mContext;
    int catCount;
    boolean mOneShotOnly = true; // the flag for "nextCategoryWithName" to remove result upon fetch

    /**
     * Keys are category names; each queue holds that name's categories in the order the query
     * returned them.
     */
    HashMap<String, LinkedBlockingQueue<Category>> categoriesByName;

    public CategoryFinder(Context con) {
        mContext = con;
        importCategories(con);
    }

    public CategoryFinder(Context con, boolean oneShot) {
        mContext = con;
        importCategories(con);
        mOneShotOnly = oneShot;
    }



    void importCategories(Context con){
        categoriesByName = new HashMap<>();

        List<Category> dbCats = Category.getVisibleCategoriesOrderedByOrderAndCreation();

        if (dbCats != null) {
            for (int i = 0; i < dbCats.size(); i++) {
                Category cat = dbCats.get(i);
                if (cat != null) {
                    if (!categoriesByName.containsKey(cat.getName())) {
                        categoriesByName.put(cat.getName(), new LinkedBlockingQueue<Category>());
                    }
                    categoriesByName.get(cat.getName()).add(cat);
                    // Counts every non-null category loaded; matches removed later do not lower
                    // it.
                    catCount++;
                }
            }
        }
    }

    public int getCategoryCount()
    {
        return catCount;
    }

    Category findCategoryByID(String sync) {
        PrayerMateApplication application = (PrayerMateApplication) mContext.getApplicationContext();

        CategoryDao cd = application.getSession().getCategoryDao();
        return (Category) Category.getCategoryCouchbaseMapper().getObjectBySyncId(cd, sync);
    }

    public Category nextCategoryWithName(String name, String sync)
    {
        Category foundCat = null;
        // An empty sync ID counts as none, so the name match below accepts any category with that
        // name.
        boolean hasSyncID = ((sync != null) && (sync.length() > 0));

        if (hasSyncID) {
            foundCat = findCategoryByID(sync);
            if (foundCat != null) {
                // The oneShotOnly flag will remove the category from the remaining cats to avoid repeatedly finding it by sync ID and inappropriately overwriting name-matched categories
                if ((mOneShotOnly) && (categoriesByName.containsKey(foundCat.getName()))) {
                        categoriesByName.get(foundCat.getName()).remove(foundCat);
                }
                    return (foundCat);
            }
        }

        if (categoriesByName.containsKey(name)) {
            LinkedBlockingQueue<Category> catsWithName = categoriesByName.get(name); // get all categories with same name
            for (Category cat : catsWithName) {
                // With a sync ID that found nothing, only categories without their own sync ID
                // qualify: for name "Family" and queue [A with sync "x", B with none], B is
                // returned.
                if (!hasSyncID || ((cat.getSyncID() == null) || (cat.getSyncID().length() == 0))) { // match if no sync ID was requested or this category has no sync ID
                    foundCat = cat;
                    break;
                }
            }
            if ((foundCat != null) && mOneShotOnly) {
                catsWithName.remove(foundCat);
            }
        }

            // Null when neither the sync ID nor the name matched.
            return(foundCat);

    }
}
