/*
 * Declares the method that receives an AddActivity so its dependencies can be injected.
 */
package net.dravodex.prayermate.add;

public interface AddActivity_GeneratedInjector {
  void injectAddActivity(AddActivity addActivity);
}
