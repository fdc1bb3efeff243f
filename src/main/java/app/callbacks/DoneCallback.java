/*
 * No-argument callback; NO_OP is a shared instance whose run is empty.
 */
package app.callbacks;

public interface DoneCallback {

    void run();

    DoneCallback NO_OP = new DoneCallback() {
        @Override
        public void run() {

        }
    };
}
