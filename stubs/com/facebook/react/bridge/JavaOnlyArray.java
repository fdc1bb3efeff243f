/* Stand-in for React Native's JavaOnlyArray: a JS array held in Java (see JavaOnlyMap). */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> values;

    public JavaOnlyArray() {
        this(new ArrayList<>());
    }

    public JavaOnlyArray(List<Object> values) {
        this.values = values;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) list.add(toJava(value));
        return list;
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    /** Nested JS values as plain Java collections, as toHashMap and toArrayList give them. */
    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        return value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
