/*
 * Decrypts Base64 messages with an RSA private key given at construction, and refuses to encrypt.
 * decryptRsa decodes the message, runs the push transformation through a new BouncyCastle provider
 * instance and returns the bytes as a string. On any failure it logs, sends a tracking event
 * through reportDecryptionFailure and returns null.
 */
package app.crypto;

import android.util.Base64;

import app.events.custom.CustomEvent;
import app.model.types.CipherConstant;
import app.utils.Logger;

import java.security.PrivateKey;

import javax.crypto.Cipher;

import tracking.EventParams;
import tracking.Tracker;

/**
 * Implementation of text decryption with private RSA keys
 */

public class RsaPrivateKeyCipher extends TextCipher {
    public PrivateKey privateKey;

    public RsaPrivateKeyCipher(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * @return Decrypted message from Base64 encrypted message
     */
    @Override
    public String decrypt(String message) {
        return this.decryptRsa(message);
    }

    /**
     * Sends a custom event named push.decryptionFailed whose only parameter is the exception's
     * text.
     */
    public final void reportDecryptionFailure(Exception exception) {
        EventParams params = new EventParams.Builder()
                .putString("exception", exception.toString())
                .build();

        CustomEvent event = new CustomEvent("push.decryptionFailed", "push.decryptionFailed", params);

        Tracker.track(event);
    }

    public final String decryptRsa(String encodedRSAMessage) {
        try {
            byte[] encodedData = Base64.decode(encodedRSAMessage, Base64.DEFAULT);
            // A fresh provider object is built on every call and passed directly, so it does not
            // have to be registered globally.
            Cipher outCipher = Cipher.getInstance(CipherConstant.getPushTransformation(),  new org.bouncycastle.jce.provider.BouncyCastleProvider());
            outCipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decryptedByteArray = outCipher.doFinal(encodedData);
            // Uses the platform default charset, not the explicit UTF-8 of the other ciphers here.
            return new String(decryptedByteArray);
        } catch (Exception e) {
            Logger.error("SdkPushEncryption", e.toString());
            reportDecryptionFailure(e);
            return null;
        }
    }

    /**
     * We are not able to encrypt messages on mobile environment
     * @return always null; a non-null message throws
     */
    @Override
    public String encrypt(String message) {
        if (message != null) throw new RuntimeException("Encryption is unavailable for mobile users");
        return null;
    }
}
