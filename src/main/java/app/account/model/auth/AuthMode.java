package app.account.model.auth;

import app.model.types.SignOutReason;

/** Hears why the customer was signed out, and when the profile changed. */
public interface AuthMode {

    void onSignOut(SignOutReason reason);

    void onProfileEvent();

    AuthMode DEFAULT = new AuthMode() {
        @Override
        public void onSignOut(SignOutReason reason) {
        }

        @Override
        public void onProfileEvent() {
        }
    };
}
