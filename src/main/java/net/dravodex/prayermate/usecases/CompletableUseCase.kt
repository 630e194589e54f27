/*
 * Base for use cases that only complete: execute runs the subclass's Completable on the io
 * scheduler, delivers to the main thread and tracks the subscription for dispose.
 */
package net.dravodex.prayermate.usecases

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.observers.DisposableCompletableObserver
import io.reactivex.rxjava3.schedulers.Schedulers

abstract class CompletableUseCase<Request> {
    private val disposables: CompositeDisposable = CompositeDisposable()

    protected abstract fun buildUseCaseObservable(request: Request): Completable

    @JvmOverloads
    fun execute(request: Request, observer: DisposableCompletableObserver? = null) {
        val completable = buildUseCaseObservable(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Without an observer, a failure has no handler of its own and goes to the global RxJava
        // error handler.
        val disposable: Disposable = if (observer != null) completable.subscribeWith(observer)
                         else completable.subscribe()

        disposables.add(disposable)
    }

    fun dispose() {
        // Unlike clear, dispose leaves the composite disposed, so work started by a later execute
        // is cancelled at once.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }
}
