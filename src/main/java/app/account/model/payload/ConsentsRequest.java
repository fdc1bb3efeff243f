/*
 * An immutable wrapper around a single value string, set by the constructor.
 */
package app.account.model.payload;

public class ConsentsRequest {

    public final String value;

    public ConsentsRequest(String value) {
        this.value = value;
    }
}
