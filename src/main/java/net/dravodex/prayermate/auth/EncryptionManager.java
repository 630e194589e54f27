package net.dravodex.prayermate.auth;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

import net.dravodex.prayermate.auth.usecases.DecryptKeyUseCase;
import net.dravodex.prayermate.auth.usecases.GenerateGroupKeyUseCase;
import net.dravodex.prayermate.auth.usecases.GenerateKeyUseCase;
import net.dravodex.prayermate.remote.OkHttpClientRemote;
import net.dravodex.prayermate.util.EncryptionHelper;

/**
 * Fetches data encryption keys (DEKs) from the key service with the user's Firebase ID token, and
 * keeps one EncryptionHelper per cloud container once its key is known. Containers are keyed by
 * the reference's string form, the same identifier KeyStoreHelper stores their keys under.
 */
public class EncryptionManager
{
    static final String TAG = "EncryptionManager";

    /**
     * Receives the plain key and its encrypted form, or the error that stopped the request. Called
     * on the main thread.
     */
    public interface OnKeyEventListener
    {
        void onKeyFetched(EncryptionManager manager, String dek, String encryptedDek);
        void onError(Exception exception);
    }

    private static final Map<String, EncryptionHelper> sContainerHelpers = new HashMap<>();

    private final String mAuthToken;

    public EncryptionManager(String authToken)
    {
        mAuthToken = authToken;
    }

    /**
     * Decrypts a DEK read from a container or record; the plain key reaches the listener.
     */
    public void getDecryptedDEK(String encryptedDek, OnKeyEventListener listener)
    {
        Log.v(TAG, "Requesting decryption of DEK");
        if (reportMissingToken(listener))
            return;
        new DecryptKeyUseCase(new OkHttpClientRemote()).executeDelegated(this, mAuthToken, encryptedDek, listener);
    }

    /**
     * Generates a DEK for the user's own container.
     */
    public void generateNewDEK(OnKeyEventListener listener)
    {
        Log.v(TAG, "Requesting new personal DEK");
        if (reportMissingToken(listener))
            return;
        new GenerateKeyUseCase(new OkHttpClientRemote()).executeDelegated(this, mAuthToken, listener);
    }

    /**
     * Generates a DEK for a shared list's container.
     */
    public void generateNewGroupDEK(String groupId, OnKeyEventListener listener)
    {
        Log.v(TAG, "Requesting new DEK for group " + groupId);
        if (reportMissingToken(listener))
            return;
        new GenerateGroupKeyUseCase(new OkHttpClientRemote()).executeDelegated(this, mAuthToken, groupId, listener);
    }

    /**
     * The key service needs the user's ID token; without one the listener gets an error at once.
     */
    private boolean reportMissingToken(OnKeyEventListener listener)
    {
        if (mAuthToken != null)
            return false;
        if (listener != null)
            listener.onError(new IllegalStateException("No Firebase ID token for the key service"));
        return true;
    }

    /**
     * Remembers the helper for a container, replacing any earlier one.
     */
    public static void createEncryptionHelper(DatabaseReference container, String dek)
    {
        synchronized (sContainerHelpers) {
            sContainerHelpers.put(container.toString(), encryptionHelperForDek(dek));
        }
    }

    /**
     * The helper for a container, or null while its key is not known (or for a null container),
     * in which case records are read and written unencrypted.
     */
    public static EncryptionHelper getHelperForContainer(DatabaseReference container)
    {
        if (container == null) {
            return null;
        }
        synchronized (sContainerHelpers) {
            return sContainerHelpers.get(container.toString());
        }
    }

    public static EncryptionHelper encryptionHelperForDek(String dek)
    {
        return new EncryptionHelper(dek);
    }
}
