/*
 * Holds one map created with the object. getAttributes returns that live map, so callers add
 * attributes straight into it.
 */
package app.account.model.payload;

import java.util.HashMap;

/** Extra attributes sent with a registration. */
public class ExtraOptions {

    public final HashMap<String, String> attributes = new HashMap<>();

    public HashMap<String, String> getAttributes() {
        return attributes;
    }
}
