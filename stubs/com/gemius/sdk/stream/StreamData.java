/* Part of the Gemius SDK stand-in: the values of a stream hit, with the custom parameters. */
package com.gemius.sdk.stream;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StreamData {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void addCustomParameter(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
