/*
 * Holds three product identifier strings for patronage purchases as compile-time constants, shared
 * through one object.
 */
package net.dravodex.prayermate.billing

object SubscriptionSKUs {
    const val MONTHLY: String = "net.dravodex.prayermate.monthlypatronage"

    @Suppress("unused")
    const val ANNUAL: String = "net.dravodex.prayermate.annualpatronage"

    @Suppress("unused")
    const val ONE_OFF: String = "net.dravodex.prayermate.patronage"
}
