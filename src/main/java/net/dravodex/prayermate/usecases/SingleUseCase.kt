/*
 * Base for use cases that yield one value: subclasses build the Single, and both execute overloads
 * run it on the io scheduler and deliver on the main thread. Only the observer overload records
 * its subscription, so only that one is cancelled by dispose.
 */
package net.dravodex.prayermate.usecases

import android.util.Log

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

abstract class SingleUseCase<ReturnType, Request> {
    private val disposables: CompositeDisposable = CompositeDisposable()

    abstract fun buildUseCaseObservable(request: Request): Single<ReturnType>

    /**
     * The returned Single is not yet subscribed; the caller owns the subscription, and dispose
     * never cancels it.
     */
    fun execute(request: Request): Single<ReturnType> {
        return buildUseCaseObservable(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun execute(observer: DisposableSingleObserver<ReturnType>, request: Request) {
        // Logs the concrete use case class at debug level on every call.
        Log.d("RxMatt", this.javaClass.name)

        val disposable = buildUseCaseObservable(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(observer)

        addDisposable(disposable)
    }

    /**
     * This cancels only subscriptions made through execute(observer, request). Later ones run as
     * usual, so an activity can fetch again after it was stopped.
     */
    fun dispose() {
        if (!disposables.isDisposed) {
            disposables.clear()
        }
    }

    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
