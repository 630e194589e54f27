/*
 * Declares the one method that injects dependencies into a ListsOverviewActivity.
 */
package net.dravodex.prayermate.settings;

public interface ListsOverviewActivity_GeneratedInjector {
  void injectListsOverviewActivity(ListsOverviewActivity listsOverviewActivity);
}
