/*
 * Reports the state of a shared list's category: pending, succeeded, or failed with an error
 * message.
 */
package net.dravodex.prayermate.auth.callbacks;

import net.dravodex.prayermate.orm.Category;

public interface SharedListStatusListener {
	void sharedListPending(Category category);
	void sharedListSuccess(Category category);
	void sharedListFailed(Category category, String error);
}
