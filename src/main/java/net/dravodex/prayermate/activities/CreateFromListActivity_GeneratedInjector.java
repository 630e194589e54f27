/*
 * Declares the hook that performs member injection into a CreateFromListActivity.
 */
package net.dravodex.prayermate.activities;

public interface CreateFromListActivity_GeneratedInjector {
  void injectCreateFromListActivity(CreateFromListActivity createFromListActivity);
}
