/*
 * Declares the single method that receives this activity so its injected members can be set.
 */
package net.dravodex.prayermate.groups;

public interface ChurchGroupCreationCodeActivity_GeneratedInjector {
  void injectChurchGroupCreationCodeActivity(
      ChurchGroupCreationCodeActivity churchGroupCreationCodeActivity);
}
