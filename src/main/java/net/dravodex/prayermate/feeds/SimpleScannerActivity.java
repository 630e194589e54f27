package net.dravodex.prayermate.feeds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stands in for the camera QR-code scanner. There is no camera here, so the "frame" that would be
 * decoded is handed in as text: in the "frame" extra of the starting intent, or by a test through
 * setNextFrame before the scanner is started. The screen closes at once with RESULT_OK and the
 * text under "scan_result", as a successful scan does, or with RESULT_CANCELED when there is no
 * frame, as when the user backs out. Callers start it for result with request code 30.
 */
public class SimpleScannerActivity extends Activity {

    public static final String EXTRA_FRAME = "frame";

    private static String sNextFrame;

    /**
     * The frame the next scanner start reads when its intent carries none. It is used once.
     */
    public static void setNextFrame(String frameText) {
        sNextFrame = frameText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String frame = getIntent().getStringExtra(EXTRA_FRAME);
        if (frame == null) {
            frame = sNextFrame;
        }
        sNextFrame = null;

        if (frame != null && frame.length() > 0) {
            handleResult(frame);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Returns the decoded text to the caller.
     */
    void handleResult(String rawResult) {
        Intent result = new Intent();
        result.putExtra("scan_result", rawResult);
        setResult(RESULT_OK, result);
        finish();
    }
}
