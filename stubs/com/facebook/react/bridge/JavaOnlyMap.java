/*
 * Stand-in for React Native's JavaOnlyMap: a JS object held in Java. Numbers from JS are doubles;
 * nested objects and arrays are JavaOnlyMap and JavaOnlyArray.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Covers only a part of React Native's JavaOnlyMap, which also has isNull, getType, putNull,
 * putMap and putArray; here a nested map or array can be put in only through the constructor's
 * map.
 */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values;

    public JavaOnlyMap() {
        this(new LinkedHashMap<>());
    }

    public JavaOnlyMap(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    private Object get(String name) {
        if (!values.containsKey(name)) throw new NoSuchKeyException(name);
        return values.get(name);
    }

    /** The value for the primitive getters: as in React Native, a key that JS gave null has none. */
    private Object getValue(String name) {
        Object value = get(name);
        if (value == null) throw new NoSuchKeyException(name);
        return value;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) getValue(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) getValue(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) getValue(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) map.put(e.getKey(), JavaOnlyArray.toJava(e.getValue()));
        return map;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
