/*
 * Forwards the result of fetching the current Dropbox account to an AccountCallback: the account,
 * possibly null, goes to onAccountReceived, and errors go to onError. A null callback ignores
 * both.
 */
package net.dravodex.prayermate.dropbox.usecases

import com.dropbox.core.v2.users.FullAccount

import io.reactivex.rxjava3.observers.DisposableSingleObserver

import net.dravodex.prayermate.dropbox.callbacks.AccountCallback

class GetUserAccountObserver constructor(private val callback: AccountCallback?) : DisposableSingleObserver<FullAccount?>() {

    override fun onError(e: Throwable) {
        callback?.onError(e as Exception)
    }

    override fun onSuccess(account: FullAccount?) {
        callback?.onAccountReceived(account)
    }

}
