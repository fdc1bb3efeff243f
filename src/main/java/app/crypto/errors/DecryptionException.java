/*
 * Checked exception with a fixed message, raised when decryption fails.
 */
package app.crypto.errors;

public class DecryptionException extends Exception {

    public DecryptionException(){
        super("An error occured while decrypting data.");
    }
}
