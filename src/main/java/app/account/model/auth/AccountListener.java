/*
 * A callback contract for sign-out and profile events. DEFAULT ignores both, so a caller with no
 * listener can hold it instead of null.
 */
package app.account.model.auth;

import app.model.types.SignOutReason;

/** Hears why the customer was signed out, and when the profile changed. */
public interface AccountListener {

    void onSignOut(SignOutReason reason);

    void onProfileEvent();

    AccountListener DEFAULT = new AccountListener() {
        @Override
        public void onSignOut(SignOutReason reason) {
        }

        @Override
        public void onProfileEvent() {
        }
    };
}
