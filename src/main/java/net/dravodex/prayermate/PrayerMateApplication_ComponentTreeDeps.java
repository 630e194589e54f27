/*
 * Empty final marker class in the application package, holding no members.
 */
package net.dravodex.prayermate;

public final class PrayerMateApplication_ComponentTreeDeps {
}
