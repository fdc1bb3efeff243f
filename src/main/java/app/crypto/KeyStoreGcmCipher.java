/*
 * Encrypts and decrypts text with a GCM transformation, using a key read from a key store under
 * the alias given by CipherConstant. encryptGcm lets the cipher choose a fresh IV and returns the
 * Base64 IV, the separator, then the Base64 ciphertext. decryptGcm splits that string and passes
 * the IV back in a GCM spec with a 128-bit tag. Both get the key through getKey, which creates the
 * shared keyStore field on first use and reloads it on every call. Failures from the crypto and
 * key-store APIs are logged and turned into a null result.
 */
package app.crypto;

import android.content.Context;
import android.util.Base64;

import app.model.types.CipherConstant;
import app.sdk.AppSdk;
import app.utils.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

public class KeyStoreGcmCipher extends TextCipher {
    public KeyStore keyStore;

    /**
     * Checks if key available to use
     * @return if key is ready in current context
     */
    public boolean isKeyAvailable() {
        // True only when the key store holds an entry under the alias; a key store that cannot be
        // created or loaded is logged and reported as false instead of throwing.
        try {
            return getKey(AppSdk.getContext()) != null;
        } catch (KeyStoreException|NoSuchAlgorithmException|UnrecoverableKeyException|CertificateException|IOException e) {
            Logger.error("MC", e.toString());
            return false;
        }
    }

    @Override
    public String encrypt(String decryptedData) {
        return encryptGcm(decryptedData);
    }

    @Override
    public String decrypt(String encryptedData) {
        return decryptGcm(encryptedData);
    }

    public final String decryptGcm(String encryptedData) {
        // Null in gives null out, before any key-store work.
        if (encryptedData == null) return null;
        try {
            // retrieve IV and encrypted data pair
            String[] parts = encryptedData.split(CipherConstant.getIvSeparator());

            // String.split treats the separator as a regular expression and drops trailing empty
            // parts, so input without the separator, or with extra non-empty parts, ends here.
            // This IllegalArgumentException is not in the catch list below and reaches the caller.
            if (parts.length != 2) {
                throw new IllegalArgumentException("Passed data is incorrect. There was no IV specified with it");
            }

            String base64IV = parts[0];
            String base64EncryptedData = parts[1];

            Cipher mCipher = Cipher.getInstance(CipherConstant.getGcmTransformation());
            // The 128-bit tag length has to match what the encrypting cipher produced; the IV
            // bytes are the first part, decoded from Base64.
            GCMParameterSpec spec = new GCMParameterSpec(128, Base64.decode(base64IV, Base64.DEFAULT));

            mCipher.init(Cipher.DECRYPT_MODE, this.getKey(AppSdk.getContext()), spec);
            // In GCM, doFinal also checks the authentication tag, so altered data or the wrong key
            // fails here with a BadPaddingException subtype and the method returns null.
            byte[] decryptedData = mCipher.doFinal(Base64.decode(base64EncryptedData, Base64.DEFAULT));

            return new String(decryptedData, "UTF-8");
        } catch (NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException | CertificateException | IOException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            Logger.error("MC", e.toString());
            return null;
        }
    }

    public final String encryptGcm(String decryptedData) {
        if (decryptedData == null) return null;
        try {
            Cipher c = Cipher.getInstance(CipherConstant.getGcmTransformation());
            // No parameter spec is passed, so the cipher generates its own IV at init; that is why
            // the IV has to be read back with getIV and sent along with the ciphertext.
            c.init(Cipher.ENCRYPT_MODE, this.getKey(AppSdk.getContext()));

            // The separator goes after the Base64 IV, giving the IV, separator, ciphertext order
            // that decryptGcm splits on.
            String base64IV = Base64.encodeToString(c.getIV(), Base64.DEFAULT) + CipherConstant.getIvSeparator();
            String base64EncryptedData = Base64.encodeToString(c.doFinal(decryptedData.getBytes("UTF-8")), Base64.DEFAULT);

            return base64IV + base64EncryptedData;
        } catch (UnrecoverableKeyException | CertificateException | IOException | BadPaddingException | IllegalBlockSizeException | KeyStoreException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
            Logger.error("MC", e.toString());
            return null;
        }
    }

    /**
     * Creates the key store once per instance but calls load on every lookup; load(null, null) is
     * the form used for key stores backed by a provider rather than a file. Returns null, not an
     * exception, when no entry exists under the alias, which is what isKeyAvailable tests.
     */
    public final Key getKey(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        if (keyStore == null) {
            keyStore = KeyStore.getInstance(CipherConstant.getKeyStoreType());
        }

        keyStore.load(null, null);

        return keyStore.getKey(CipherConstant.getKeyAlias(), null);
    }
}
