/*
 * Wraps a sync refresh as a Completable run through CompletableUseCase, which puts it on the io
 * scheduler; callers use execute(observer), which supplies an empty Request.
 */
package net.dravodex.prayermate.sync.usecases

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.observers.DisposableCompletableObserver

import javax.inject.Inject

import net.dravodex.prayermate.PrayerMateApplication
import net.dravodex.prayermate.usecases.CompletableUseCase

class SyncAppContentUseCase @Inject constructor(private val app: PrayerMateApplication) :
    CompletableUseCase<SyncAppContentUseCase.Request>() {
    class Request {}

    override fun buildUseCaseObservable(request: Request): Completable {
        return Completable.fromRunnable {
            val syncManager = app.getSyncManager()
            // With no sync manager or with sync turned off, the Completable still completes, just
            // without refreshing.
            if (syncManager != null && syncManager.isSyncEnabled) {
                syncManager.refresh()
            }
        }
    }

    fun execute(observer: DisposableCompletableObserver) {
        super.execute(Request(), observer)
    }
}
