/*
 * Declares an empty public class with no fields or methods.
 */
package net.dravodex.prayermate;

public class DataBindingTriggerClass {
}
