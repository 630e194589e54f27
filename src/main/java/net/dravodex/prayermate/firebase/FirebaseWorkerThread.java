/*
 * Background looper thread that runs posted Runnables; call start(), then prepareHandler(), before
 * postTask().
 */
package net.dravodex.prayermate.firebase;

import android.os.Handler;
import android.os.HandlerThread;

public class FirebaseWorkerThread extends HandlerThread {

    private Handler mWorkerHandler;

    public FirebaseWorkerThread(String name) {
        super(name);
    }

    public void postTask(Runnable task){
        mWorkerHandler.post(task);
    }

    public void prepareHandler(){
        mWorkerHandler = new Handler(getLooper());
    }
}
