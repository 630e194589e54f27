/*
 * Runs the callable on each subscription, on RxJava's io scheduler, whose cached thread pool lets
 * several jobs run at once.
 */
package net.dravodex.prayermate.util

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Callable

object SubscribedSingle {
    @JvmStatic
    fun <T> fromCallable(c: Callable<T>): Single<T> {
        return Single.fromCallable(c).subscribeOn(Schedulers.io())
    }
}
