/*
 * No-argument callback used as AuthRequest's completion; NO_OP does nothing.
 */
package app.callbacks;

public interface SimpleCallback {

    void run();

    SimpleCallback NO_OP = new SimpleCallback() {
        @Override
        public void run() {

        }
    };
}
