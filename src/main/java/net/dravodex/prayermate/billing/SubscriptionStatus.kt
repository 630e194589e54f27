/*
 * Enumerates a subscription state: no subscription, monthly, or annual.
 */
package net.dravodex.prayermate.billing

enum class SubscriptionStatus {
    NONE,
    MONTHLY,
    ANNUAL
}
