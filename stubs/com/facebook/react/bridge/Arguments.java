/* Stand-in for React Native's Arguments: converts values between JS and Java. */
package com.facebook.react.bridge;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    /** A JS object from Java maps, lists, numbers, strings and booleans (as parsed from JSON). */
    public static WritableMap makeNativeMap(Map<String, Object> map) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) values.put(e.getKey(), toJS(e.getValue()));
        return new JavaOnlyMap(values);
    }

    public static WritableArray makeNativeArray(List<Object> list) {
        List<Object> values = new ArrayList<>();
        for (Object value : list) values.add(toJS(value));
        return new JavaOnlyArray(values);
    }

    @SuppressWarnings("unchecked")
    private static Object toJS(Object value) {
        if (value instanceof Map) return makeNativeMap((Map<String, Object>) value);
        if (value instanceof List) return makeNativeArray((List<Object>) value);
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value;
    }

    /** A JS value as the Java parameter type that takes it; null gives a primitive's default. */
    public static Object fromJS(Object value, Class<?> type) {
        // Reading the only element of a new one-element array of the primitive type gives its zero
        // value, such as 0 for int or false for boolean.
        if (value == null) return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        return number.doubleValue();
    }
}
