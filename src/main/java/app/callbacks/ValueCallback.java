/*
 * One-value callback; NO_OP is raw-typed, so it fits any ValueCallback<T>.
 */
package app.callbacks;

public interface ValueCallback<T> {

    void invoke(T value);

    ValueCallback NO_OP = new ValueCallback() {
        @Override
        public void invoke(Object o) {

        }
    };
}
