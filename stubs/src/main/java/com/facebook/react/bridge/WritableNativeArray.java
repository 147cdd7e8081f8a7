// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** A JS array held in Java; numbers are kept as doubles, as JS holds them. */
public class WritableNativeArray implements WritableArray {

    private final List<Object> values = new ArrayList<>();

    private <T> T typed(int index, Class<T> type, ReadableType expected) {
        Object v = values.get(index);
        if (v == null) {
            return null;
        }
        if (!type.isInstance(v)) {
            throw new ClassCastException("Value at " + index + " is " + ReadableType.of(v) + ", not " + expected);
        }
        return type.cast(v);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean getBoolean(int index) {
        return typed(index, Boolean.class, ReadableType.Boolean);
    }

    @Override
    public double getDouble(int index) {
        return typed(index, Double.class, ReadableType.Number);
    }

    @Override
    public int getInt(int index) {
        return (int) getDouble(index);
    }

    @Override
    public String getString(int index) {
        return typed(index, String.class, ReadableType.String);
    }

    @Override
    public ReadableArray getArray(int index) {
        return typed(index, ReadableArray.class, ReadableType.Array);
    }

    @Override
    public ReadableMap getMap(int index) {
        return typed(index, ReadableMap.class, ReadableType.Map);
    }

    @Override
    public Dynamic getDynamic(int index) {
        return new DynamicValue(values.get(index));
    }

    @Override
    public ReadableType getType(int index) {
        return ReadableType.of(values.get(index));
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add((double) value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushArray(WritableArray array) {
        values.add(array);
    }

    @Override
    public void pushMap(WritableMap map) {
        values.add(map);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
