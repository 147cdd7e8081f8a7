// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.bridge;

/** A JS object as native code reads it. Getters throw where the key is absent or of another type. */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    Dynamic getDynamic(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();
}
