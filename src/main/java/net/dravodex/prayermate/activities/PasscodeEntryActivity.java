package net.dravodex.prayermate.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMActivity;

/**
 * Asks for a passcode. Started by PMSecurityHelper.launchPasscodeChecker with the extras
 * "message" (the prompt), "errorMessage" (shown at once, e.g. after a failed confirmation),
 * "requiredPasscode" and "allowCancel".
 *
 * With a requiredPasscode the entry must match it: a wrong passcode is refused and the user asked
 * again, and a match marks the passcode as validated for the app. Without one, whatever is entered
 * is returned. The result is RESULT_OK with the entry under "passcode" (see getResults). When
 * cancelling is not allowed, back sends the app to the background instead of leaving the screen.
 *
 * Subclasses may supply their own layout through setContentView() (it must hold the same four
 * views) and their own test through checkPasscode(), which reads mPasscode and ends in
 * returnPasscode() or showPasscodeError().
 */
public class PasscodeEntryActivity extends PMActivity {

    /**
     * The passcode just submitted; null until then and after a refused attempt.
     */
    protected String mPasscode;

    private String mRequiredPasscode;
    private String mErrorMessage;
    private boolean mAllowCancel = true;

    private EditText mPasscodeEntry;
    private TextView mErrorLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        Bundle extras = getIntent().getExtras();
        String message = null;
        if (extras != null) {
            message = extras.getString("message");
            mErrorMessage = extras.getString("errorMessage");
            mRequiredPasscode = extras.getString("requiredPasscode");
            mAllowCancel = extras.getBoolean("allowCancel", true);
        }

        if (mRequiredPasscode != null) {
            // The lock screen is up, so resuming screens must not open a second one.
            PrayerMateApplication.setIsGettingPasscode(true);
        }

        TextView messageLabel = findViewById(R.id.passcode_message);
        if (message != null) {
            messageLabel.setText(message);
        }

        mErrorLabel = findViewById(R.id.passcode_error);
        if (mErrorMessage != null) {
            mErrorLabel.setText(mErrorMessage);
            mErrorLabel.setVisibility(View.VISIBLE);
        } else {
            mErrorLabel.setVisibility(View.GONE);
        }

        mPasscodeEntry = findViewById(R.id.passcode_entry);
        mPasscodeEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    submitPasscode();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.passcode_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasscode();
            }
        });
    }

    protected void setContentView() {
        setContentView(R.layout.activity_passcode_entry);
    }

    /**
     * This screen is the passcode check, so it never asks for one itself.
     */
    @Override
    public Boolean shouldCheckPasscodeOnResume() {
        return false;
    }

    @Override
    protected boolean hasHomeButton() {
        return false;
    }

    /**
     * An empty entry is ignored.
     */
    private void submitPasscode() {
        String entry = mPasscodeEntry.getText().toString().trim();
        if (entry.length() == 0) {
            return;
        }
        mPasscode = entry;
        checkPasscode();
    }

    protected void checkPasscode() {
        if (mRequiredPasscode == null || mRequiredPasscode.equals(mPasscode)) {
            returnPasscode();
        } else {
            showPasscodeError();
        }
    }

    protected Bundle getResults() {
        Bundle results = new Bundle();
        results.putString("passcode", mPasscode);
        return results;
    }

    /**
     * Accepts mPasscode and closes with RESULT_OK.
     */
    protected void returnPasscode() {
        if (mRequiredPasscode != null) {
            PrayerMateApplication.passCodeValidated();
        }
        Intent data = new Intent();
        data.putExtras(getResults());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Refuses mPasscode: clears the entry and says why, so the user can try again.
     */
    protected void showPasscodeError() {
        mPasscode = null;
        mPasscodeEntry.setText("");
        mErrorLabel.setText(getString(R.string.Passcode_incorrect_error));
        mErrorLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (mAllowCancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // The lock cannot be skipped; leaving only puts the app in the background.
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onBackButtonPressed() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mRequiredPasscode != null && isFinishing()) {
            PrayerMateApplication.setIsGettingPasscode(false);
        }
        super.onDestroy();
    }
}
