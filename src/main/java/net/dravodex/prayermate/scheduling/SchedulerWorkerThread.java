/*
 * Runs posted Runnables in turn on its own background looper; call start(), then prepareHandler(),
 * before any postTask().
 */
package net.dravodex.prayermate.scheduling;

import android.os.Handler;
import android.os.HandlerThread;

public class SchedulerWorkerThread extends HandlerThread {
	
	private Handler mWorkerHandler;
	
	public SchedulerWorkerThread(String name) {
		super(name);
	}
	
	public void postTask(Runnable task) {
		mWorkerHandler.post(task);
	}
	
	public void prepareHandler() {
		mWorkerHandler = new Handler(getLooper());
	}
}
