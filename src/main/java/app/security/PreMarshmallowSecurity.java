/*
 * SecurityProvider for devices below API 23. createKey first generates an RSA key pair with a
 * self-signed certificate under the shared alias. It then creates a random 16-byte secret,
 * encrypts it with that certificate's public key and saves it Base64-encoded in a private
 * preferences file. The order matters because storeSecret reads the certificate that
 * createCertificate made. Text encryption and availability checks go through LegacyRsaCipher.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import app.crypto.LegacyRsaCipher;
import app.crypto.TextCipher;
import app.model.types.CipherConstant;
import app.sdk.AppSdk;
import app.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Implements pre-Android 6.0 security with keystore and RSA
 */
public class PreMarshmallowSecurity extends SecurityProvider {

    public LegacyRsaCipher textCipher;
    /**
     * Shared by createCertificate, which always reloads it, and encryptWithCert, which loads it
     * only while it is still null.
     */
    public KeyStore keyStore;

    public PreMarshmallowSecurity() {
        textCipher = new LegacyRsaCipher();
    }

    @Override
    public TextCipher getTextCipher() {
        return textCipher;
    }

    @Override
    public void createKey() {
        createCertificate();
        storeSecret();
    }

    @Override
    public boolean isKeyAvailable() {
        return textCipher.isAvailable();
    }

    public final byte[] encryptWithCert(byte[] input) throws
            IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, NoSuchPaddingException {

        // The lazy load lets encryptWithCert work on an instance where createCertificate was never
        // called.
        if (null == keyStore) {
            keyStore = KeyStore.getInstance(CipherConstant.getKeyStoreName());
            keyStore.load(null);
        }

        KeyStore.PrivateKeyEntry privateKeyEntry =
                (KeyStore.PrivateKeyEntry) keyStore.getEntry(CipherConstant.getKeyAlias(), null);

        Cipher cipher = Cipher.getInstance(CipherConstant.getCipherTransformation(), CipherConstant.getCipherProvider());
        // Encrypts with the certificate's public key, so only the key store's private key under
        // the same alias can decrypt the result.
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(bos, cipher);

        cipherOutputStream.write(input);
        // Closing the stream runs the cipher's final step. Reading bos before close would miss the
        // last output.
        cipherOutputStream.close();

        return bos.toByteArray();
    }

    public final void storeSecret() {
        try {
            SharedPreferences pref = AppSdk.getContext().getSharedPreferences(
                    CipherConstant.getPrefsName(),
                    Context.MODE_PRIVATE);

            // The secret is 16 random bytes, that is, 128 bits, drawn from SecureRandom.
            byte[] raw = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(raw);

            byte[] encryptedKey = encryptWithCert(raw);
            // Base64.DEFAULT breaks long output into lines and ends it with a newline. The stored
            // string keeps those line breaks.
            String encryptedKeyBase64 = Base64.encodeToString(encryptedKey, Base64.DEFAULT);

            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putString(CipherConstant.getEncryptedKeyPrefKey(), encryptedKeyBase64);
            // apply writes to disk in the background, but the value is visible through these
            // preferences at once.
            prefsEditor.apply();
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException |
                UnrecoverableEntryException | NoSuchPaddingException | NoSuchProviderException |
                InvalidKeyException e) {
            // If any step throws, nothing is written, because the put happens only after
            // encryption succeeds.
            Logger.error("MC", e.toString());
        }
    }

    public final void createCertificate() {
        try {
            keyStore = KeyStore.getInstance(CipherConstant.getKeyStoreName());
            keyStore.load(null);

            java.util.Calendar start = java.util.Calendar.getInstance();
            java.util.Calendar end = java.util.Calendar.getInstance();
            // The certificate is valid from the moment of creation for 30 years. For example, one
            // created in year Y stays valid until the same moment in year Y+30.
            end.add(java.util.Calendar.YEAR, 30);

            KeyPairGeneratorSpec keyPairGeneratorSpec =
                    new KeyPairGeneratorSpec.Builder(AppSdk.getContext())
                            .setAlias(CipherConstant.getKeyAlias())
                            .setSubject(new X500Principal("CN=" + CipherConstant.getKeyAlias()))
                            .setSerialNumber(BigInteger.TEN)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

            KeyPairGenerator keyPairGenerator = KeyPairGenerator
                    .getInstance("RSA", CipherConstant.getKeyStoreName());

            keyPairGenerator.initialize(keyPairGeneratorSpec);
            // Generating through the Android key store provider stores the pair under the alias,
            // so the returned KeyPair is not kept.
            keyPairGenerator.generateKeyPair();

        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException |
                NoSuchProviderException | CertificateException | IOException |
                KeyStoreException e) {
            Logger.error("MC", e.toString());
        }
    }
}
