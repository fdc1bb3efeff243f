/*
 * SecurityProvider for API 23 and later. Text encryption goes through a KeyStoreGcmCipher, and
 * createKey asks the Android key store to generate a 256-bit symmetric key under the shared alias,
 * using the block mode and padding from CipherConstant. Whether a key exists is reported by the
 * cipher, not by this class.
 */
package app.security;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.crypto.KeyStoreGcmCipher;
import app.crypto.TextCipher;
import app.model.types.CipherConstant;
import app.utils.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;

/**
 * Implements Android 6.0 security with keystore and key generator
 */
public class MarshmallowSecurity extends SecurityProvider {

    public KeyStoreGcmCipher textCipher;
    /**
     * Set by key generation to the loaded key store.
     */
    public KeyStore keyStore;

    public MarshmallowSecurity() {
        textCipher = new KeyStoreGcmCipher();
    }

    @Override
    public TextCipher getTextCipher() {
        return textCipher;
    }

    @Override
    public void createKey() {
        generateKeyIfMissing();
    }

    @Override
    public boolean isKeyAvailable() {
        return textCipher.isKeyAvailable();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void generateKeyIfMissing() {
        try {
            keyStore = KeyStore.getInstance(CipherConstant.getKeyStoreName());
            // Loading with null initializes the Android key store, which needs no input stream or
            // password.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(CipherConstant.getKeyAlgorithm(), CipherConstant.getKeyStoreName());

            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(CipherConstant.getKeyAlias(), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(CipherConstant.getBlockMode())
                    .setEncryptionPaddings(CipherConstant.getEncryptionPadding())
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(false)
                    .build();

            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException |
                NoSuchProviderException | InvalidAlgorithmParameterException e) {
            // Failures are logged and swallowed, so callers learn that no key was made only
            // through isKeyAvailable.
            Logger.error("MC", e.toString());
        }
    }
}
