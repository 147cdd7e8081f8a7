// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JS object held in Java: keys in insertion order; numbers are kept as doubles, as JS holds them; nested maps
 * and arrays are kept as they are put.
 */
public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    private Object value(String name) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("Key not present: " + name);
        }
        return values.get(name);
    }

    private <T> T typed(String name, Class<T> type, ReadableType expected) {
        Object v = value(name);
        if (v == null) {
            return null;
        }
        if (!type.isInstance(v)) {
            throw new ClassCastException("Value for " + name + " is " + ReadableType.of(v) + ", not " + expected);
        }
        return type.cast(v);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return typed(name, Boolean.class, ReadableType.Boolean);
    }

    @Override
    public double getDouble(String name) {
        return typed(name, Double.class, ReadableType.Number);
    }

    @Override
    public int getInt(String name) {
        return (int) getDouble(name);
    }

    @Override
    public String getString(String name) {
        return typed(name, String.class, ReadableType.String);
    }

    @Override
    public ReadableArray getArray(String name) {
        return typed(name, ReadableArray.class, ReadableType.Array);
    }

    @Override
    public ReadableMap getMap(String name) {
        return typed(name, ReadableMap.class, ReadableType.Map);
    }

    @Override
    public Dynamic getDynamic(String name) {
        return new DynamicValue(value(name));
    }

    @Override
    public ReadableType getType(String name) {
        return ReadableType.of(value(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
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
        values.put(key, (double) value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
