/*
 * Result states a secure API request can report, mapped from HTTP status codes.
 */
package net.dravodex.prayermate.auth

enum class EnumSecureFeedStatus {
    kSubscribed, kPending, kRejected, kError
}
