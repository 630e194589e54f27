/*
 * Runs the callable on each subscription, on RxJava's shared single-thread scheduler, so queued
 * jobs execute one at a time in order.
 */
package net.dravodex.prayermate.util

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Callable

object SerialSubscribedSingle {
    @JvmStatic
    fun <T> fromCallable(c: Callable<T>): Single<T> {
        return Single.fromCallable(c).subscribeOn(Schedulers.single())
    }
}
