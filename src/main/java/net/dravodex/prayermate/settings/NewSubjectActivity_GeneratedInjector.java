/*
 * Declares the one method that injects dependencies into a NewSubjectActivity.
 */
package net.dravodex.prayermate.settings;

public interface NewSubjectActivity_GeneratedInjector {
  void injectNewSubjectActivity(NewSubjectActivity newSubjectActivity);
}
