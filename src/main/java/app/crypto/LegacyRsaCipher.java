/*
 * Encrypts and decrypts text with a symmetric key kept in wrapped form in private shared
 * preferences. getStoredKey reads the Base64 wrapped key, and decryptBytes and decryptStream
 * unwrap it with the private key of a key-store entry. The unwrapped bytes become a SecretKeySpec
 * that encryptWithKey and decryptWithKey use under the legacy transformation and provider, with
 * the ciphertext a single Base64 string and nothing prepended. The keyStore field is created and
 * loaded on the first unwrap and then reused. Errors are logged and surface as null results.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.model.types.CipherConstant;
import app.sdk.AppSdk;
import app.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class LegacyRsaCipher extends TextCipher {
    public KeyStore keyStore;

    /**
     * Available only when a wrapped key is saved and unwraps to a usable key; see hasStoredKey.
     */
    public boolean isAvailable() {
        return hasStoredKey();
    }

    @Override
    public String decrypt(String encryptedText) {
        return decryptWithKey(AppSdk.getContext(), encryptedText);
    }

    @Override
    public String encrypt(String plainText) {
        return encryptWithKey(AppSdk.getContext(), plainText);
    }

    /**
     * IllegalArgumentException is caught because it comes both from malformed Base64 input and
     * from getStoredKey when the saved key cannot be unwrapped.
     */
    public final String decryptWithKey(Context context, String encryptedData) {
        if (encryptedData == null) return null;
        try {
            byte[] decryptedData;
            byte[] encodedData = Base64.decode(encryptedData, Base64.DEFAULT);
            Cipher outCipher = Cipher.getInstance(CipherConstant.getLegacyTransformation(), CipherConstant.getLegacyProvider());
            outCipher.init(Cipher.DECRYPT_MODE, getStoredKey(context));
            decryptedData = outCipher.doFinal(encodedData);
            return new String(decryptedData, "UTF-8");

        } catch (IOException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException | NoSuchProviderException | InvalidKeyException | IllegalBlockSizeException | IllegalArgumentException e) {
            Logger.error("MC", e.toString());
            return null;
        }
    }

    public final String encryptWithKey(Context context, String plainText) {
        if (plainText == null) return null;
        try {
            Cipher inCipher = Cipher.getInstance(CipherConstant.getLegacyTransformation(), CipherConstant.getLegacyProvider());
            inCipher.init(Cipher.ENCRYPT_MODE, getStoredKey(context));
            byte[] decodedData = plainText.getBytes("UTF-8");
            return Base64.encodeToString(inCipher.doFinal(decodedData), Base64
                    .DEFAULT);
        } catch (IOException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException | NoSuchProviderException | InvalidKeyException | IllegalBlockSizeException | IllegalArgumentException e) {
            Logger.error("MC", e.toString());
            return null;
        }
    }

    /**
     * Returns null only when no wrapped key is saved. If unwrapping fails, decryptBytes yields
     * null and the SecretKeySpec constructor rejects a null or empty key with
     * IllegalArgumentException, which propagates; a malformed Base64 value in the pref throws the
     * same way.
     */
    public final Key getStoredKey(Context context) {
        try {
            SharedPreferences mPrefs = context.getSharedPreferences(CipherConstant.getKeyPrefsName(), Context.MODE_PRIVATE);
            String encryptedStoredKey = mPrefs != null ? mPrefs.getString(CipherConstant.getStoredKeyPrefKey(), null) : null;
            if (encryptedStoredKey == null) {
                return null;
            }

            byte[] storedKey = decryptBytes(Base64.decode(encryptedStoredKey, Base64.DEFAULT));
            return new SecretKeySpec(storedKey, CipherConstant.getSecretKeyAlgorithm());
        } finally {
            byte[] dummy = new byte[20];
            new SecureRandom().nextBytes(dummy);
            byte[] otherDummy = new byte[20];
            new SecureRandom().nextBytes(otherDummy);
        }
    }

    /**
     * Catches IllegalArgumentException so that a saved key that cannot be decoded or unwrapped
     * counts as absent instead of crashing the check.
     */
    public final boolean hasStoredKey() {
        try {
            return getStoredKey(AppSdk.getContext()) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * NullPointerException is listed because a missing alias makes getEntry return null and
     * entry.getPrivateKey() then throws; an entry that is not a private-key entry throws
     * ClassCastException instead, which is not caught here.
     */
    public final byte[] decryptBytes(byte[] cipheredBytes) {
        try {
            return decryptStream(cipheredBytes);
        } catch (KeyStoreException|CertificateException|IOException|NoSuchAlgorithmException|NoSuchPaddingException|NoSuchProviderException|InvalidKeyException|UnrecoverableEntryException|NullPointerException e) {
            Logger.error("MC", e.toString());
            return null;
        }
    }

    public final byte[] decryptStream(byte[] cipheredBytes) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, NoSuchPaddingException {
        // Unlike getKey in the GCM cipher, the key store is loaded only when first created and is
        // not reloaded on later calls.
        if (keyStore == null) {
            keyStore = KeyStore.getInstance(CipherConstant.getKeyStoreType());
            keyStore.load(null);
        }
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(CipherConstant.getKeyAlias(), null);

        // The wrapped key is decrypted with the entry's private key under a separate key-wrap
        // transformation and provider.
        Cipher output = Cipher.getInstance(CipherConstant.getKeyWrapTransformation(), CipherConstant.getKeyWrapProvider());
        output.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());

        // Reads one byte at a time until -1; CipherInputStream finishes the cipher when the
        // underlying array runs out, so the final block arrives before the end marker.
        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(cipheredBytes), output);
        ArrayList<Byte> values = new ArrayList<>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte)nextByte);
        }

        // Copies the boxed bytes into a plain array of exactly the decrypted length.
        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }
        return bytes;
    }
}
