/*
 * Adapts an RxJava single result to DownloadFileCallback: a success, including a null file, goes
 * to onDownloadComplete, and an error goes to onError. A null callback drops both.
 */
package net.dravodex.prayermate.dropbox.usecases

import io.reactivex.rxjava3.observers.DisposableSingleObserver

import java.io.File

import net.dravodex.prayermate.dropbox.callbacks.DownloadFileCallback

class DownloadFileObserver constructor(private val callback: DownloadFileCallback?) :
    DisposableSingleObserver<File?>() {

    override fun onSuccess(file: File?) {
        callback?.onDownloadComplete(file)
    }

    override fun onError(e: Throwable) {
        callback?.onError(e as Exception)
    }
}
