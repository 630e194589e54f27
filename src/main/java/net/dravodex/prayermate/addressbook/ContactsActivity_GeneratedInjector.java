/*
 * Hilt contract through which the generated component injects a ContactsActivity's fields.
 */
package net.dravodex.prayermate.addressbook;

public interface ContactsActivity_GeneratedInjector {
  void injectContactsActivity(ContactsActivity contactsActivity);
}
