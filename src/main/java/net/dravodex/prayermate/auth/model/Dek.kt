/*
 * Pairs a dek value with its encrypted form, both as strings.
 */
package net.dravodex.prayermate.auth.model

data class Dek(val dek: String,
               val encryptedDek: String)
