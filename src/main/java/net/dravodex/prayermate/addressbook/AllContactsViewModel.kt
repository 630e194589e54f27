/*
 * Holds the device contact list and a refreshing flag for the UI to observe, reloading both
 * through GetContactsUseCase. Each refresh sets the flag, increments searchId and sends that id
 * with the request. ContactsSubscriber stores a response's contacts only if its id still matches
 * the latest one, so an older, slower load cannot overwrite a newer result. It clears the flag on
 * both success and error.
 */
package net.dravodex.prayermate.addressbook

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import net.dravodex.prayermate.addressbook.usecases.GetContactsUseCase

@HiltViewModel
class AllContactsViewModel @Inject constructor(private val getContactsUseCase: GetContactsUseCase) :
    ViewModel() {

    private val _contacts: MutableLiveData<List<Contact>> = MutableLiveData(emptyList())
    val contacts: LiveData<List<Contact>> = _contacts

    private val _isRefreshing: MutableLiveData<Boolean> = MutableLiveData(false)
    val isRefreshing: LiveData<Boolean> = _isRefreshing

    /**
     * Tags each refresh. Only a response carrying the current value is applied.
     */
    private val searchId: AtomicInteger = AtomicInteger(0)

    override fun onCleared() {
        getContactsUseCase.dispose()
    }

    fun refresh() {
        _isRefreshing.value = true
        val id = searchId.incrementAndGet()
        getContactsUseCase.execute(ContactsSubscriber(), GetContactsUseCase.Request(null, null, id))
    }

    fun getContactWithId(id: Int): Contact? {
        // The `!!` holds because _contacts starts as an empty list and is only ever assigned a
        // non-null response list. Returns null when no contact has the id.
        return contacts.value!!.firstOrNull { it.id == id }
    }

    inner class ContactsSubscriber :
        DisposableSingleObserver<GetContactsUseCase.Response>() {
        override fun onSuccess(response: GetContactsUseCase.Response) {
            // Ignore results from searches that have been superseded
            if (response.searchId == searchId.get()) {
                _contacts.value = response.contacts
            }
            // Cleared for every response, including superseded ones.
            _isRefreshing.value = false
        }

        override fun onError(e: Throwable) {
            _isRefreshing.value = false
        }
    }
}
