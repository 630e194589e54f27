/*
 * Keeps the app passcode in the default shared preferences under the key "passcode", and treats
 * the app as protected whenever a value is stored there. A candidate passcode is held only in
 * memory. launchPasscodeChecker opens PasscodeEntryActivity with prompt and error texts. When
 * asked to check against the stored passcode, it also sends that passcode and turns off cancelling
 * if one exists.
 */
package net.dravodex.prayermate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import net.dravodex.prayermate.activities.PasscodeEntryActivity;

public class PMSecurityHelper {

    Context mContext;

    public PMSecurityHelper(Context c)
    {
        mContext = c;
    }

    public Boolean isPasscodeProtected()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        String prefsPasscode = sp.getString("passcode", null);
        return prefsPasscode != null;
    }
    /**
     * Held only in this helper instance and never written to preferences.
     */
    private String mCandidate;
    public String getCandidate()
    {
        return mCandidate;
    }
    public void setCandidate(String candidate)
    {
        mCandidate = candidate;
    }
    /**
     * commit writes synchronously. Passing null removes the key, after which isPasscodeProtected
     * returns false.
     */
    public void setPasscode(String newPasscode)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("passcode", newPasscode);
        editor.commit();
    }

    public void launchPasscodeChecker(Activity callingActivity, String message, String errorMessage, Boolean checksAgainstPrefs, int requestCodeToReturn)
    {
        Intent i = new Intent();
        i.setClass(mContext, PasscodeEntryActivity.class);

        Bundle extras = new Bundle();
        extras.putString("message", message);
        extras.putString("errorMessage", errorMessage);

        // Cancelling is blocked only when checksAgainstPrefs is true and a passcode is stored.
        // Otherwise requiredPasscode is either omitted or null, and the user may cancel.
        Boolean allowCancel = true;

        if (checksAgainstPrefs) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            String prefsPasscode = sp.getString("passcode", null);
            extras.putString("requiredPasscode", prefsPasscode);

            if (prefsPasscode != null)
                allowCancel = false;
        }

        extras.putBoolean("allowCancel", allowCancel);

        i.putExtras(extras);
        callingActivity.startActivityForResult(i, requestCodeToReturn);
    }
}
