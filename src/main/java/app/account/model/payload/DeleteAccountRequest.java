/*
 * An immutable wrapper that holds only a password, set once by the constructor.
 */
package app.account.model.payload;

public class DeleteAccountRequest {

    public final String password;

    public DeleteAccountRequest(String password) {
        this.password = password;
    }
}
