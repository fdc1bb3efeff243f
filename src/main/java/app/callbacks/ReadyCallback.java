/*
 * No-argument callback; NO_OP is a shared do-nothing instance.
 */
package app.callbacks;

public interface ReadyCallback {

    void run();

    ReadyCallback NO_OP = new ReadyCallback() {

        @Override
        public void run() {

        }
    };
}
