/*
 * Exercises the add page's QR scanning through Android's activity-result loop. addPage grants
 * camera permission, starts the app and opens AddActivity from the main add button. startScan taps
 * the QR button, confirms the dialog and returns the scanner start. scan primes
 * SimpleScannerActivity with the next frame, runs it and passes its result back to the add page. A
 * list link must open CreateFromListActivity with the list's JSON details address, and a null
 * frame must produce the cancelled-scan message. The helpers are static and package-visible, so
 * other tests in the package can chain them the same way.
 */
package net.dravodex.prayermate.feeds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import net.dravodex.prayermate.AppHost;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.CreateFromListActivity;
import net.dravodex.prayermate.add.AddActivity;
import net.dravodex.prayermate.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** F2: scanning a QR code from the add page (the camera stand-in supplies the frame). */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /** Taps the add page's QR button and "scan now"; returns the scanner start the page asked for. */
    static ShadowActivity.IntentForResult startScan(AddActivity add) {
        add.findViewById(R.id.qr_code_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the dialog's button run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(add).getNextStartedActivityForResult();
    }

    /**
     * The frame is set before the scanner is built so that setup sees it. The scanner's result
     * code and intent are returned under the same intent the add page started, as a device would
     * deliver them.
     */
    static void scan(AddActivity add, ShadowActivity.IntentForResult start, String frame) {
        SimpleScannerActivity.setNextFrame(frame);
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, start.intent).setup().get();
        shadowOf(add).receiveResult(start.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AddActivity addPage() throws Exception {
        // Camera permission is granted up front, so the scan path is not stopped by a permission
        // request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = AppHost.start();
        main.findViewById(R.id.add_button_image).performClick();
        return Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aScannedListLinkOpensTheListEntry() throws Exception {
        AddActivity add = addPage();
        ShadowActivity.IntentForResult start = startScan(add);
        assertEquals(SimpleScannerActivity.class.getName(), start.intent.getComponent().getClassName());
        assertEquals(30, start.requestCode);

        // The scanned text is a list link in the app's own scheme; the add page turns its html
        // path into the matching JSON details address, as the assertion below shows.
        scan(add, start, "prayermate://enterlist/1/lists/family.html");

        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(CreateFromListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://regional-storage.example/galleries/predefined_lists/lists/family.json",
                opened.getStringExtra("list_details_url"));
    }

    @Test
    public void aCancelledScanSaysSo() throws Exception {
        AddActivity add = addPage();

        // Passing null as the frame makes the add page report a cancelled scan, which the dialog's
        // message confirms.
        scan(add, startScan(add), null);

        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(add.getString(R.string.feed_gallery_qr_cancelled_message), shadowOf(told).getMessage().toString());
    }
}
