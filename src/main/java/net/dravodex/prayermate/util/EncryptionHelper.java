/*
 * Turns strings into RNCryptor ciphertext and back, using the key given at construction. Each call
 * builds a new RNCryptorNative, times the work and logs it. Null input returns null. Any exception
 * is printed and also turned into null, so a null result can mean either no input or a failure.
 */
package net.dravodex.prayermate.util;

import android.util.Log;

import java.util.Date;

import tgio.rncryptor.RNCryptorNative;

/**
 * This class is used for encrypting and decrypting data
 */

public class EncryptionHelper {
    static String TAG = "EncryptionHelper";

    /**
     * Held for the object's lifetime and used for both encryption and decryption.
     */
    protected String mDek;

    public EncryptionHelper(String dek) { // define the data encryption key for encrypting data
        this.mDek = dek;
    }

    public String encryptData(String unencryptedString) {
        if(unencryptedString == null) return null;

        String encryptedString;
        RNCryptorNative rnCryptorNative;

        try {
            Date startDate = new Date();
            rnCryptorNative = new RNCryptorNative();
            // The encrypted bytes become a String with the platform default charset.
            encryptedString = new String(rnCryptorNative.encrypt(unencryptedString, mDek));

            Date endDate = new Date();
            Log.v(TAG, "encrypted string:: " + encryptedString);
            Log.v(TAG, "encryption time lapse:: " + (endDate.getTime() - startDate.getTime()) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return encryptedString;
    }

    public String decryptData(String encryptedString) {
        if(encryptedString == null) return null;
        // Any input shorter than 16 characters returns null without an attempt to decrypt.
        if(encryptedString.length()<16) return null;

        String decryptedString;
        RNCryptorNative rnCryptorNative;

        try {
            Date startDate = new Date();
            rnCryptorNative = new RNCryptorNative();
            decryptedString = rnCryptorNative.decrypt(encryptedString, mDek);

            Date endDate = new Date();
            Log.v(TAG, "decryption time lapse:: " + (endDate.getTime() - startDate.getTime()) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return decryptedString;
    }
}
