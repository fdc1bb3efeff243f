/*
 * Link and close callbacks that a modal fragment sends to its hosting activity. NONE stands in
 * while no host is attached and only logs a warning for each call.
 */
package g.t.a.m.ui;

import app.utils.Logger;

public interface ModalListener {

    ModalListener NONE = new ModalListener() {
        @Override
        public void openUrl(String url) {
            Logger.warn(this, "Context is missing!");
        }

        @Override
        public void handleDeepLink(String deepLink) {
            Logger.warn(this, "Context is missing!");
        }

        @Override
        public void onClose() {
            Logger.warn(this, "Context is missing!");
        }
    };

    void openUrl(String url);
    void handleDeepLink(String deepLink);
    void onClose();
}
