/*
 * The causes a sign-out can carry, from session expiry to account deletion.
 */
package app.model.types;

public enum SignOutReason {
  SESSION_EXPIRATION,
  SECURITY_EXCEPTION,
  USER_SIGN_OUT,
  SYSTEM_SIGN_OUT,
  SESSION_DESTROYED,
  CLIENT_REJECTED,
  USER_ACCOUNT_DELETED
}
