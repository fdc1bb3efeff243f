/*
 * Stand-in for the androidx data binding runtime (not served by any registry): the component that
 * binding adapters would hang on; the app declares none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
