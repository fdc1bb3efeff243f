/*
 * An immutable pair of a sign-in outcome and the customer, both set by the constructor.
 */
package app.account.model;

public class SignInResult {

    public final ResultCode resultCode;
    public final CustomerInfo customer;

    public SignInResult(ResultCode resultCode, CustomerInfo customer) {
        this.resultCode = resultCode;
        this.customer = customer;
    }
}
