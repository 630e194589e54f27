/*
 * Holds the upload, download and exchange sync indicator menu items and records the sync status
 * when a sync begins. extractIndicatorsFromMenu must be given the inflated menu before any
 * indicator can change; until then the references are null and each update skips them. onSyncEnd
 * hides all indicators through a main-looper post, so it can be called from any thread while the
 * menu items are changed only on the UI thread.
 */
package net.dravodex.prayermate;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import net.dravodex.prayermate.dropbox.OnDatastoreSyncListener;
import net.dravodex.prayermate.dropbox.SyncManager;

public class SyncStatusHelper implements OnDatastoreSyncListener {

	private MenuItem mExchangeIndicator;
	private MenuItem mUploadIndicator;
	private MenuItem mDownloadIndicator;
	private SyncManager.SyncStatus mStatus;
	
	@Override
	public void onSyncBegin(SyncManager.SyncStatus status) {
		mStatus = status;
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void setInitialState(SyncManager.SyncStatus state) {
		// Treats the starting status like a sync that has just begun, recording it in mStatus.
		onSyncBegin(state);
	}
	
	/**
	 * Shows at most one indicator, the one matching the status, and hides the others; a null or
	 * unlisted status hides all three, and menu items that were not found are skipped.
	 */
	private void setIndicators(SyncManager.SyncStatus status) {
		MenuItem targetIndicator = null;
		
		if (status != null) {
			switch (status) {
				case Downloading:
					targetIndicator = mDownloadIndicator;
					break;
				case Uploading:
					targetIndicator = mUploadIndicator;
					break;
				case Exchanging:
					targetIndicator = mExchangeIndicator;
					break;
				default:
					break;
			}
		}
		
		if (mExchangeIndicator != null)
			mExchangeIndicator.setVisible(targetIndicator == mExchangeIndicator);
		if (mUploadIndicator != null)
			mUploadIndicator.setVisible(targetIndicator == mUploadIndicator);
		if (mDownloadIndicator != null)
			mDownloadIndicator.setVisible(targetIndicator == mDownloadIndicator);
	}

	@Override
	public void onSyncEnd() {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				clearIndicators();
			}
		});
	}
	
	private void clearIndicators() {
		if (mExchangeIndicator != null)
			mExchangeIndicator.setVisible(false);
		if (mUploadIndicator != null)
			mUploadIndicator.setVisible(false);
		if (mDownloadIndicator != null)
			mDownloadIndicator.setVisible(false);
	}

	public void extractIndicatorsFromMenu(Menu menu) {
		
		mUploadIndicator = menu.findItem(R.id.datastore_up);
		mDownloadIndicator = menu.findItem(R.id.datastore_down);
		mExchangeIndicator = menu.findItem(R.id.datastore_updown);
		
		// Clearing right after lookup means a freshly inflated menu starts with no indicator
		// visible.
		clearIndicators();
	}
}
