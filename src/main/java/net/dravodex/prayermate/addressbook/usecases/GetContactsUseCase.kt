/*
 * Reads the device's contacts from the Android contacts provider into Contact objects.
 * buildUseCaseObservable scans Data rows of the structured-name and phone kinds and merges them
 * into one Contact per contact id. It then drops contacts with no display name, sorts the rest by
 * name, and runs two more provider queries per contact for emails and a postal-address count.
 * executeDelegated builds a Request and an observer that logs the result and passes it to an
 * optional listener. searchId and queryArgs are copied unchanged into the Response so callers can
 * match it to their request.
 */
package net.dravodex.prayermate.addressbook.usecases

import android.content.ContentResolver
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import javax.inject.Inject
import net.dravodex.prayermate.addressbook.Contact
import net.dravodex.prayermate.usecases.SingleUseCase
import net.dravodex.prayermate.util.SubscribedSingle

class GetContactsUseCase @Inject constructor(private val contentResolver: ContentResolver) :
    SingleUseCase<GetContactsUseCase.Response, GetContactsUseCase.Request>() {
    override fun buildUseCaseObservable(request: Request): Single<Response> {
        return SubscribedSingle.fromCallable {
            Log.v(TAG, "Executing GetContactsUseCase")

            val query = request.query
            val queryArgs = request.queryArgs
            val contactMap = HashMap<Int, Contact>()

            // A caller's query is ANDed onto the fixed filter, and its `?` placeholders are filled
            // from queryArgs.
            val q = when (query) {
                null -> "data1 IS NOT NULL AND data1 <> '' AND (mimetype='vnd.android.cursor.item/name' OR mimetype='vnd.android.cursor.item/phone_v2')"
                else -> "data1 IS NOT NULL AND data1 <> '' AND (mimetype='vnd.android.cursor.item/name' OR mimetype='vnd.android.cursor.item/phone_v2') AND $query"
            }

            // A null projection returns every column, so both name and phone columns can be read
            // from the same row.
            val phones: Cursor? = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                q,
                queryArgs,
                null
            )
            Log.v("Fenix", "Count records " + (phones?.count ?: 0))

            // A null cursor or an empty one (moveToFirst false) takes the else branch. The finally
            // closes the cursor even if the loop throws.
            when (phones?.moveToFirst()) {
                true -> try {
                    do {
                        try {
                            // Phone.NUMBER is the generic data1 column, so on name rows this reads
                            // the display name. Rows that are blank after trimming are skipped.
                            val text: String =
                                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).trim { it <= ' ' }
                            if (text != "") {
                                // Rows are grouped by CONTACT_ID. For example, a name row and two
                                // phone rows with contact id 7 all merge into map entry 7.
                                val index =
                                    phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))

                                val contact: Contact
                                val optionalContact = contactMap[index]

                                contact = if (optionalContact == null) {
                                    Contact(index)
                                } else {
                                    optionalContact
                                }

                                // Given the selection, any row that is not a phone row is a
                                // structured-name row.
                                if (phones.getString(phones.getColumnIndex(ContactsContract.Data.MIMETYPE)) == ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) {
                                    val numbersList = when {
                                        contact.phones === null -> {
                                            val newList: MutableList<String> = ArrayList()
                                            contact.phones = newList

                                            newList
                                        }
                                        else -> contact.phones!!
                                    }

                                    // keep only digits and '+' in the phone number
                                    val number: String = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                        .replace("[^0-9+]".toRegex(), "")
                                    // Normalising first means "+1 (555) 010-0000" and
                                    // "+15550100000" count as one number. A value made only of
                                    // punctuation becomes empty and is skipped.
                                    if (!numbersList.contains(number) && number != "") {
                                        numbersList.add(number)
                                    }

                                    contact.phones = numbersList
                                } else {
                                    // These fields are read only from the name row, so a contact
                                    // whose rows are all phone rows keeps none of them.
                                    contact.firstName =
                                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))
                                    contact.lastName =
                                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME))
                                    contact.displayName =
                                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))
                                    contact.customRingtone =
                                        phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE))
                                    contact.lastTimeContacted =
                                        phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED))
                                    contact.pinned =
                                        phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PINNED)) != 0
                                    contact.starred =
                                        phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) != 0
                                    contact.timesContacted =
                                        phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED))
                                }

                                contactMap[index] = contact
                            }
                        } catch (e: java.lang.Exception) {
                            Log.e("Fenix", "Error " + e.message, e)
                        }
                    } while (phones.moveToNext())
                } finally {
                    phones.close()
                }
                else -> phones?.close()
            }

            // Contacts built only from phone rows have no display name and are dropped here, so
            // the `!!` in the sort cannot fail. Sorting on uppercase makes it case-insensitive,
            // e.g. "alice" before "Bob".
            val contacts: List<Contact> = contactMap.values.filterNot {
                it.displayName === null || it.displayName!!.isBlank()
            }.sortedBy {
                it.displayName!!.uppercase()
            }

            val contactsSize = contacts.size
            // Each kept contact costs two extra provider queries, so 50 contacts mean 100 more
            // queries on top of the first one.
            for (index in 0 until contactsSize) {
                val emailAddresses: MutableList<String> = ArrayList()

                val emailCursor: Cursor? = contentResolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    arrayOf(contacts[index].id.toString()),
                    null
                )

                emailCursor?.apply {
                    while (moveToNext()) {
                        val emailValue = this.getString(this.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))

                        // Blank emails are skipped, but duplicates are kept.
                        if (emailValue.isNotBlank()) {
                            emailAddresses.add(emailValue)
                        }
                    }
                    close()
                }

                contacts[index].emails = emailAddresses

                val addressesCountCursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
                    arrayOf(contacts[index].id.toString()),
                    null
                )

                // Only the row count is used. A null cursor gives 0.
                contacts[index].addressCount = addressesCountCursor?.let {
                    val addressCount = addressesCountCursor.count
                    addressesCountCursor.close()

                    addressCount
                } ?: 0
            }

            Response(contacts, request.searchId, request.queryArgs)
        }
    }

    /**
     * With the default null query, the request covers every name and phone row.
     */
    fun executeDelegated(
        query: String? = null,
        queryArgs: Array<String>? = null,
        searchId: Int,
        listener: ContactsFetchListener?
    ) {
        val subscriber: DisposableSingleObserver<Response> = object : DisposableSingleObserver<Response>() {
            override fun onSuccess(response: Response) {
                logResponse(response)
                listener?.onContactsFetched(response)
            }

            // On error the listener is not called, so it gets no signal that the fetch failed.
            override fun onError(e: Throwable) {
                Log.d(TAG, "Error retrieving contacts: " + e.message)
            }
        }
        val request = Request(query, queryArgs, searchId)
        execute(subscriber, request)
    }

    private fun logResponse(response: Response) {
        Log.v(TAG, "========== Contacts Start [id = ${response.searchId}] ==========")

        for (contact in response.contacts) {
            Log.v(TAG, contact.toString())
        }

        Log.v(TAG, "========== Contacts End ==========")
    }

    /**
     * Because queryArgs is an array, the generated equals and hashCode compare it by reference,
     * not by contents.
     */
    data class Response(
        val contacts: List<Contact>,
        val searchId: Int,
        val queryArgs: Array<String>?
    )

    data class Request(
        val query: String?,
        val queryArgs: Array<String>?,
        val searchId: Int
    )

    interface ContactsFetchListener {
        fun onContactsFetched(response: Response)
    }

    companion object {
        private const val TAG = "GetContactsUseCase"
    }
}
