/*
 * Gives every status callback an empty body, so a subclass overrides only the callbacks it needs.
 */
package net.dravodex.prayermate.auth.callbacks;

import net.dravodex.prayermate.orm.Category;

public class SimpleSharedListStatusListener implements SharedListStatusListener {

	@Override
    public void sharedListSuccess(Category category) {
	}

	@Override
    public void sharedListPending(Category category) {
	}

	@Override
    public void sharedListFailed(Category category, String error) {
	}
}
