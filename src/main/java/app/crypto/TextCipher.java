package app.crypto;

/**
 * Api for simple text encryption
 */

public class TextCipher {
    /**
     * Encrypts a string to an encrypted base64 encoded string
     * @param text plain text
     * @return encrypted text
     */
    public String encrypt(String text) { throw null; }

    /**
     * Decrypts encrypted text
     * @param text encrypted text
     * @return plain text
     */
    public String decrypt(String text) { throw null; }
}
