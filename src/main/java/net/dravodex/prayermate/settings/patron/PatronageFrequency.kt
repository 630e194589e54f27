/*
 * Names the three billing frequencies a patronage can have.
 */
package net.dravodex.prayermate.settings.patron

enum class PatronageFrequency {
    ONE_OFF,
    MONTHLY,
    ANNUAL,
}
