/*
 * Generates, stores and uses an elliptic-curve key pair for push payloads. initKeys creates the
 * pair with the algorithm and curve named by CipherConstant and saves both keys Base64-encoded in
 * a private preferences file, passing the private key also through Base64Util.wrap. getPublicKey
 * returns the stored public key text without newlines. decrypt rebuilds the private key from its
 * PKCS#8 bytes and hands it to RsaPrivateKeyCipher, and returns null when no usable private key is
 * stored.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.crypto.RsaPrivateKeyCipher;
import app.model.types.CipherConstant;
import app.sdk.AppSdk;
import app.util.Base64Util;
import app.utils.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Holds the key pair used for Push Notification payloads
 */
public class PushEncryption extends EncryptionProvider {


    @Override
    public String decrypt(String value) {
        // hasKeyPair loads and parses the private key, and the next step loads it again, so the
        // stored key is read twice for each decrypt.
        if (!hasKeyPair()) {
            return null;
        }

        RsaPrivateKeyCipher cipher = new RsaPrivateKeyCipher(loadPrivateKey());

        return cipher.decrypt(value);
    }

    @Override
    public String getPublicKey() {
        SharedPreferences prefs = AppSdk.getContext().getSharedPreferences(
                CipherConstant.getPrefsName(), Context.MODE_PRIVATE);
        if (null == prefs) {
            return null;
        }

        String pubKey = prefs.getString(CipherConstant.getPublicKeyPrefKey(), null);

        if (null != pubKey) {
            // Removes the line breaks that Base64.DEFAULT added when saving, giving a single line.
            // For example, "AB\nCD\n" becomes "ABCD".
            pubKey = pubKey.replaceAll("\n", "");
        }

        return pubKey;
    }

    @Override
    public void initKeys() {
        try {
            // Each call makes a fresh pair and overwrites both stored keys, so a public key handed
            // out earlier no longer matches the stored private key.
            generateKeyPair();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            Logger.error("SdkPushEncryption", e.toString());
        }
    }


    public final String loadPrivateKeyString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                CipherConstant.getPrefsName(), Context.MODE_PRIVATE);
        if (null != prefs) {
            return prefs.getString(CipherConstant.getPrivateKeyPrefKey(), null);
        }

        return null;
    }

    public final String encodePrivateKey(PrivateKey privKey) {
        String privKeyEnc = encodeKey(privKey);
        // Base64Util.unwrap in loadPrivateKey undoes this wrapping, so the two must stay in step.
        return Base64Util.wrap(privKeyEnc);
    }

    public final String encodePublicKey(PublicKey pubKey) {
        // getEncoded gives the X.509 SubjectPublicKeyInfo form of the public key.
        byte[] encoded = pubKey.getEncoded();
        byte[] encode = Base64.encode(encoded, Base64.DEFAULT);
        return new String(encode);
    }

    public final void saveKeyPair(ECPublicKey pubKey, ECPrivateKey privKey) {
        Context context = AppSdk.getContext();
        SharedPreferences prefs = context.getSharedPreferences(
                CipherConstant.getPrefsName(), Context.MODE_PRIVATE);

        // Both keys go through one editor, so they are applied together.
        SharedPreferences.Editor editor = prefs.edit();

        String pubKeyEnc = encodePublicKey(pubKey);
        String privKeyEnc = encodePrivateKey(privKey);

        editor.putString(CipherConstant.getPublicKeyPrefKey(), pubKeyEnc);
        editor.putString(CipherConstant.getPrivateKeyPrefKey(), privKeyEnc);
        editor.apply();
    }

    public final String encodeKey(PrivateKey key) {
        byte[] encoded = key.getEncoded();
        // getEncoded gives the PKCS#8 form, which matches the PKCS8EncodedKeySpec used to read the
        // key back.
        return new String(Base64.encode(encoded, Base64.DEFAULT));
    }

    public final void generateKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        // Registers BouncyCastle on every call. addProvider changes nothing and returns -1 if a
        // provider with that name is already installed.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        // Without a provider name, getInstance picks the first registered provider supporting the
        // algorithm, which need not be the one just added.
        KeyPairGenerator gen = KeyPairGenerator.getInstance(CipherConstant.getKeyPairAlgorithm());
        ECGenParameterSpec ecSpec = new ECGenParameterSpec(CipherConstant.getCurveName());

        gen.initialize(ecSpec);
        KeyPair pair = gen.generateKeyPair();
        // The casts assume an elliptic-curve algorithm. Any other algorithm in CipherConstant
        // would throw ClassCastException here.
        ECPublicKey pubKey = (ECPublicKey) pair.getPublic();
        ECPrivateKey privKey = (ECPrivateKey) pair.getPrivate();

        saveKeyPair(pubKey, privKey);
    }

    public final PrivateKey loadPrivateKey() {
        String privStr = loadPrivateKeyString(AppSdk.getContext());

        privStr = Base64Util.unwrap(privStr);
        // A null result after unwrap means no usable stored key, so the method returns null before
        // any decoding.
        if (privStr == null)
            return null;

        PrivateKey key = null;

        // Android's Base64.decode throws IllegalArgumentException on malformed text, and the catch
        // below does not handle that.
        byte[] encoded = Base64.decode(privStr, Base64.DEFAULT);

        try {
            KeyFactory kf = KeyFactory.getInstance(CipherConstant.getKeyPairAlgorithm());
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
            // Bytes that are not a valid key for the algorithm raise InvalidKeySpecException,
            // which is logged and turned into null.
            key = kf.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Logger.error("SdkPushEncryption", e.toString());
            return null;
        }

        return key;
    }

    /**
     * True only when the stored private key can be fully decoded. The public key is not checked.
     */
    public final boolean hasKeyPair() {
        return loadPrivateKey() != null;
    }

}
