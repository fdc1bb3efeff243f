/*
 * Adds sign-in response fields read through getters. Here resultCode is plain text, whereas
 * SignInResult holds it as a ResultCode value.
 */
package app.account.model;

import api.model.response.SessionResponse;

/** A session like SessionResponse, plus the result code and, on success, the customer. */
public class ConditionalLoginResponse extends SessionResponse {

    public String resultCode;
    public CustomerInfo customer;

    public String getResultCode() { return resultCode; }
    public CustomerInfo getCustomer() { return customer; }
}
