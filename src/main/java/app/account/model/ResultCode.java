/*
 * Has exactly two outcomes; SignInResult carries one of them together with the customer.
 */
package app.account.model;

/** Outcome of a conditional sign-in: signed in, or no account yet for these credentials. */
public enum ResultCode {
    SUCCESS,
    REGISTRATION_REQUIRED
}
