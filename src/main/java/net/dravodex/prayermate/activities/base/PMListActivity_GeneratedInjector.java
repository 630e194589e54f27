/*
 * Declares the one method that injects dependencies into a PMListActivity.
 */
package net.dravodex.prayermate.activities.base;

public interface PMListActivity_GeneratedInjector {
    void injectPMListActivity(PMListActivity activity);
}
