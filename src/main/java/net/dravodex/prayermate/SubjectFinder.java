package net.dravodex.prayermate;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;

/**
 * Matches incoming subjects against the existing subjects of one category. Each existing subject
 * is handed out at most once.
 */
public class SubjectFinder {

	Context mContext;
	/**
	 * Each queue keeps list order, so subjects sharing a name are matched in the order they
	 * appear.
	 */
	HashMap <String, LinkedBlockingQueue<Subject>> subjectsByName;
	
	public SubjectFinder(Context context, Category categoryItem) {
		mContext = context;
		importSubjects(categoryItem);
	}

	/**
	 * Put the elements of the Category's subject list into a map (keys are subject names), forming a sublist that can be split off
	 * more easily for use in sync.
 	 * @param categoryItem the category whose subjects are indexed, may be null
	 */
	void importSubjects(Category categoryItem) {
		subjectsByName = new HashMap<>();
		if (categoryItem != null) {
			List<Subject> subjectList = categoryItem.getSubjects();
			if (subjectList != null) {
				for (int i = 0; i < subjectList.size(); i++) {
					Subject sub = subjectList.get(i);
					
					if (subjectsByName.containsKey(sub.getName()) == false) {
						subjectsByName.put(sub.getName(), new LinkedBlockingQueue<Subject>());
					}
					
					subjectsByName.get(sub.getName()).add(sub);
				}
			}
		}
	}
	
	/**
	 * Looks the ID up in the whole subject table, not just this category.
	 */
	Subject findSubjectByID(String syncID) {
		SubjectDao dao = ((PrayerMateApplication)mContext.getApplicationContext()).getSession().getSubjectDao();
		Subject existingItem = (Subject) Subject.getSubjectCouchbaseMapper().getObjectBySyncId(dao, syncID);
		return existingItem;
	}
	
	/**
	 * Returns null when nothing matches. An empty syncID counts the same as none.
	 */
	public Subject nextSubjectWithName(String name, String syncID) {
		Subject subject = null;
		
		// If the item DOES have a syncID, the only acceptable main result is the one with that syncID. So if we find that, return it right away.
		//
		boolean needsSyncID = syncID != null && syncID.length() > 0;
		if (needsSyncID == true) { 
			subject = findSubjectByID(syncID);
			if (subject != null) {
				if (subjectsByName.containsKey(subject.getName())) {
					// On a syncID hit, only that subject leaves its name queue, so later name
					// lookups can still match the other subjects sharing that name.
					subjectsByName.get(subject.getName()).remove(subject);
				}
				return subject;
			}
		}
		
		// Otherwise fall back to matching by name.
		//
		if (subjectsByName.containsKey(name)) {
			LinkedBlockingQueue<Subject> subjectSet = subjectsByName.get(name);
			
			final Iterator<Subject> it = subjectSet.iterator();
			while (it.hasNext()) {
				Subject candidate = it.next();
				
				// Subjects that already have a syncID are left alone when a syncID is wanted, so
				// they can't be claimed under another ID.
				if (needsSyncID == true && candidate.getSyncID() != null && candidate.getSyncID().length() > 0) {
					continue;
				}
				
				// Take the first candidate; when a syncID is needed, only candidates without one qualify.
				
				subject = candidate;
				break;
			}
			
			// If we found one, remove from the hash map
			//
			if (subject != null) {
				// Removed so the next call with the same name gets the next subject.
				subjectSet.remove(subject);
			}
		}
		
		// Null if no matching item was found.
		return subject;
	}
}
