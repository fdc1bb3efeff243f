/*
 * No-argument callback; NO_OP is a shared instance that does nothing.
 */
package app.callbacks;

public interface ActionCallback {

    void run();

    ActionCallback NO_OP = new ActionCallback() {
        @Override
        public void run() {

        }
    };
}
