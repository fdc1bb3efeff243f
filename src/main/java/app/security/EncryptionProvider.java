/*
 * Lazily created singleton base for push payload key handling. getInstance always yields a
 * PushEncryption.
 */
package app.security;

public abstract class EncryptionProvider {

    public static EncryptionProvider instance;

    public static EncryptionProvider getInstance() {
        if (null == instance) {
                instance = new PushEncryption();
        }

        return instance;
    }

    public abstract String getPublicKey();

    public abstract void initKeys();

    public abstract String decrypt(String msg);

}
