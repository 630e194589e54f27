package net.dravodex.prayermate.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps data encryption keys (DEKs) in the default shared preferences, RSA-encrypted with one key
 * pair held in the Android KeyStore. Each stored value has the form "[userId]:[key]" so that a
 * value written for another user is rejected on read.
 */
public class KeyStoreHelper
{
    static final String TAG = "KeyStoreHelper";

    /**
     * One key pair encrypts every stored DEK, whatever its identifier. Deleting this alias in
     * resetKeystoreItem leaves any value still encrypted with it unreadable.
     */
    static final String PASSWORD_ALIAS = "net.dravodex.prayermate.KeychainDEK"; // alias for our key in the Android KeyStore

    Context mContext;
    String mUserId;

    public KeyStoreHelper(Context context, String userId)
    {
        mContext = context;
        mUserId = userId;
    }

    // Create a public/private key-pair for this app in the keystore:
    protected boolean createKeyAlias(KeyStore keyStore)
    {
        try {

            // Returns true only when a new pair was generated. It returns false both when the
            // alias already exists and when generation fails, so callers cannot tell those two
            // cases apart from the result.
            if (!keyStore.containsAlias(PASSWORD_ALIAS)) {

                Log.v(TAG, "Creating new key encryption key in local key store");

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate is valid for 100 years from now, so it does not
                // expire while the app is in use.
                end.add(Calendar.YEAR, 100);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mContext)
                        .setAlias(PASSWORD_ALIAS)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                // The pair is generated inside the "AndroidKeyStore" provider, so later code
                // reaches the private key only through the alias.
                KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                keyGenerator.initialize(spec);

                keyGenerator.generateKeyPair();

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "Exception generating keyStore key alias: " + e);
        }

        return false;
    }

    /**
     * Reverses setEncryptionKey: Base64-decode, RSA-decrypt with the private key, then decode as
     * UTF-8. It returns null on any failure, including a missing alias entry, which the generic
     * Exception catch covers.
     */
    protected String decryptDataEncryptionKey(KeyStore keyStore, String encryptedDEK)
    {
        // Retrieve the DEK encrypted with the public key
        // Decrypt the DEK with the private key

        try {
            // get my private key
            KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) keyStore
                    .getEntry(PASSWORD_ALIAS, null);
            PrivateKey myPrivateKey = pkEntry.getPrivateKey();

            // create a Cipher that uses the private key
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            output.init(Cipher.DECRYPT_MODE, myPrivateKey);

            String cipherText = encryptedDEK.toString();

            // decode the Cipher using base64 and use it to create a cipherInputStream
            // for decrypting the Base64-decoded bytes loaded into the stream:
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), output);

            // The plaintext length is not known until the stream ends, so bytes are collected one
            // at a time and then copied into an array.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;

            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];

            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            // decode the original data from the bytes into a String
            String decryptedDEK = new String(bytes, 0, bytes.length, "UTF-8");

            return decryptedDEK;

        } catch (NoSuchAlgorithmException e) {
            Log.v(TAG, "NoSuchAlgorithmException " + e);
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            Log.v(TAG, "NoSuchPaddingException " + e);
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            Log.v(TAG, "InvalidKeyException " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.v(TAG, "IOException " + e);
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            Log.v(TAG, "UnrecoverableEntryException " + e);
            e.printStackTrace();
        } catch (KeyStoreException e) {
            Log.v(TAG, "KeyStoreException " + e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.v(TAG, "Exception " + e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * For example, "abc" gives "encryptedDek:abc". Every key shares the "encryptedDek" prefix that
     * resetKeystoreItem matches.
     */
    protected String getPreferencesKeyForIdentifier(String dekIdentifier)
    {
        return String.format("encryptedDek:%s", dekIdentifier);
    }

    /**
     * Returns the decrypted "[userId]:[key]" string. It returns null when nothing is stored, the
     * stored value is empty, the keystore cannot be loaded or the alias is missing. The bare
     * "encryptedDek" key is consulted only for the user-root identifier.
     */
    protected String getDecryptedDek(String dekIdentifier)
    {
        // Retrieve the DEK from shared preferences (identified according to the key identifier)

        String encryptedDEK = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        String preferencesKey = getPreferencesKeyForIdentifier(dekIdentifier);

        if (preferences.contains(preferencesKey)) {

            // The "" default is treated the same as an absent value by the length check below.
            encryptedDEK = preferences.getString(preferencesKey, "");

        } else if (preferences.contains("encryptedDek") && FirebaseManager.isKeyIdentifierUserRoot(dekIdentifier)) {

            // Fall back to the root DEK string stored under the plain preferences key.

            encryptedDEK = preferences.getString("encryptedDek", "");

        }

        // If we retrieved a valid encrypted DEK, then try to retrieve it from the local key store,
        // and then decrypted it:

        if (encryptedDEK != null && encryptedDEK.length() != 0) {

            // Base64 never contains ':', so a value with one was stored unencrypted by
            // setEncryptionKey and is returned as it is.
            if (encryptedDEK.indexOf(':') >= 0) {
                return encryptedDEK;
            }

            KeyStore keyStore = getKeyStore();

            // An encrypted value is only read back while the alias exists; without it the method
            // returns null.
            if (keyStore != null && isAliasPresent(keyStore)) {
                return decryptDataEncryptionKey(keyStore, encryptedDEK);
            }
        }

        return null;
    }

    /**
     * The JSON object maps identifiers to keys. Returns null when the text is not valid JSON or
     * lacks the identifier.
     */
    protected String getIdentifiedKeyFromJSON(String dekIdentifier, String jsonValue)
    {
        try {
            JSONObject json = new JSONObject(jsonValue);
            if (json.has(dekIdentifier)) {

                Log.v(TAG, "Retrieved decrypted DEK from keychain JSON: " + dekIdentifier);

                return json.getString(dekIdentifier);
            }
        } catch (JSONException e) {}

        return null;
    }

    /**
     * A value starting with "{" is looked up by identifier. Any other value is a single key and is
     * returned for every identifier.
     */
    protected String getIdentifiedKeyFromSecureString(String dekIdentifier, String secureString)
    {
        if (secureString.substring(0, 1).equals("{")) {

            return getIdentifiedKeyFromJSON(dekIdentifier, secureString);

        } else {

            Log.v(TAG, "Retrieved string-style decrypted DEK from keychain");

            return secureString;

        }
    }

    /**
     * For example, a decrypted "u1:secret" with mUserId "U1" splits at the first colon into ["u1",
     * "secret"]. The user IDs match ignoring case, so "secret" is returned. The split limit of 2
     * keeps later colons, so "u1:a:b" yields "a:b". Returns null when nothing is stored or the
     * user differs.
     */
    public String getEncryptionKey(String dekIdentifier)
    {
        String decryptedDEK = getDecryptedDek(dekIdentifier);

        // Split the DEK string into 2 parts; the first part is this user's user ID, which is
        // encrypted along with the key; the second part is the key itself. If the decrypted
        // value is valid and the user IDs match for them (if not, something is amiss), then
        // return the decrypted DEK as valid.

        if (decryptedDEK != null) {

            String[] components = decryptedDEK.split(":", 2);

            if (components.length == 2 && components[0].equalsIgnoreCase(mUserId)) {
                return getIdentifiedKeyFromSecureString(dekIdentifier, components[1]);
            } else {
                Log.v(TAG, "Error retrieving decrypted DEK from shared prefs");
            }

        }

        return null;
    }

    protected boolean isAliasPresent(KeyStore keyStore)
    {
        try {

            // Returns false on a KeyStoreException as well as when the alias is absent.
            return keyStore.containsAlias(PASSWORD_ALIAS);

        } catch (KeyStoreException e) {
            e.printStackTrace();
            Log.v(TAG, "KeyStoreException looking for alias: " + e);
        }

        return false;
    }

    // Load the keystore for this app.
    protected KeyStore getKeyStore()
    {
        // "AndroidKeyStore" has no file or password, so it is loaded with null. Any failure
        // returns null, and callers must check for it.
        KeyStore keyStore = null;

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            if (keyStore != null) {
                keyStore.load(null);
            }
        } catch (KeyStoreException e) {
            Log.v(TAG, "KeyStoreException " + e);
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.v(TAG, "IOException " + e);
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            Log.v(TAG, "NoSuchAlgorithmException " + e);
            e.printStackTrace();
            return null;
        } catch (CertificateException e) {
            Log.v(TAG, "CertificateException " + e);
            e.printStackTrace();
            return null;
        }

        return keyStore;
    }

    protected void storeDataEncryptionKey(String dekIdentifier, String encryptedDek)
    {
        String preferencesKey = getPreferencesKeyForIdentifier(dekIdentifier);

        Log.v(TAG, "Storing encrypted DEK in shared prefs: " + preferencesKey);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // commit() writes synchronously, so the value is persisted before setEncryptionKey
        // returns.
        preferences.edit().putString(preferencesKey, encryptedDek).commit();
    }

    public void setEncryptionKey(String dekIdentifier, String dek)
    {
        // Prepend this user's user ID to the encryption key before storing it and encoding it. This
        // lets us determine if it encrypted with a different key for another user later, to avoid
        // other users' keys from being reused on this device under the same preferences name.

        StringBuilder keyWithPrefixBuilder = new StringBuilder();

        keyWithPrefixBuilder.append(mUserId);
        keyWithPrefixBuilder.append(":");
        keyWithPrefixBuilder.append(dek);

        String keyWithPrefix = keyWithPrefixBuilder.toString();

        // Try to retrieve a public key from the Keystore.  If one is not found,
        // create a new key and fetch the public key from that.

        KeyStore keyStore = getKeyStore();
        boolean encrypted = false;

        if (keyStore != null) {

            // Create the new key pair alias (if not already created):
            createKeyAlias(keyStore);

            try {
                // A missing entry, for example after createKeyAlias failed, ends up in the
                // NullPointerException catch below.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(PASSWORD_ALIAS, null);

                // Get the public key for the private key from the newly-created key store alias:
                PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

                // Encrypt the key (as a string '[userid]:[key]')

                Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                input.init(Cipher.ENCRYPT_MODE, publicKey);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input);
                // The UTF-8 encoding must match the decoding in decryptDataEncryptionKey.
                cipherOutputStream.write(keyWithPrefix.getBytes("UTF-8"));
                // close() runs the cipher's final step. Reading the output stream before closing
                // would miss the encrypted block.
                cipherOutputStream.close();

                byte[] vals = outputStream.toByteArray();

                // Store the Base64-encoded, encrypted key in preferences:
                String encryptedKeyStr = Base64.encodeToString(vals, Base64.DEFAULT);
                storeDataEncryptionKey(dekIdentifier, encryptedKeyStr);

                encrypted = true;

            } catch (NoSuchAlgorithmException e) {
                Log.v(TAG, "NoSuchAlgorithmException " + e);
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                Log.v(TAG, "NoSuchPaddingException " + e);
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                Log.v(TAG, "InvalidKeyException " + e);
                e.printStackTrace();
            } catch (IOException e) {
                Log.v(TAG, "IOException " + e);
                e.printStackTrace();
            } catch (UnrecoverableEntryException e) {
                Log.v(TAG, "UnrecoverableEntryException " + e);
                e.printStackTrace();
            } catch (KeyStoreException e) {
                Log.v(TAG, "KeyStoreException " + e);
                e.printStackTrace();
            } catch (NullPointerException e) {
                Log.v(TAG, "NullPointerException " + e);
                e.printStackTrace();
            }

        }

        // If we were not able to secure the key, store the unencrypted DEK instead:
        if (!encrypted) {
            storeDataEncryptionKey(dekIdentifier, keyWithPrefix);
        }
    }

    /**
     * Removes every preference whose key starts with "encryptedDek", both the bare key and all
     * "encryptedDek:<id>" keys, and then deletes the key pair. The commit only happens when
     * something was removed.
     */
    public void resetKeystoreItem()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        boolean removedAnyDeks = false;

        Map<String, ?> keys = preferences.getAll();

        if (keys != null) {
            for (String key : keys.keySet()) {
                if (key.startsWith("encryptedDek")) {
                    editor.remove(key);
                    Log.v(TAG, "Removed data encryption key from shared prefs " + key);
                    removedAnyDeks = true;
                }
            }
        }

        if (removedAnyDeks) {
            editor.commit();
        }

        KeyStore keyStore = getKeyStore();

        if (keyStore != null) {
            try {

                keyStore.deleteEntry(PASSWORD_ALIAS);
                Log.v(TAG, "Deleted key encryption key from key store");

            } catch (KeyStoreException e) {
                e.printStackTrace();
                Log.v(TAG, "Error deleting DEK from key store: " + e);
            }
        }
    }
}
