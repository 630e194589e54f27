/*
 * Hilt entry-point contract through which the generated component injects an AllContactsFragment's
 * fields.
 */
package net.dravodex.prayermate.addressbook;

public interface AllContactsFragment_GeneratedInjector {
  void injectAllContactsFragment(AllContactsFragment allContactsFragment);
}
