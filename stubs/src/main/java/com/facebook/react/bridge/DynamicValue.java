// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.bridge;

/** The {@link Dynamic} of one value of a map or array. */
class DynamicValue implements Dynamic {

    private final Object value;

    DynamicValue(Object value) {
        this.value = value;
    }

    private double number() {
        if (!(value instanceof Double)) {
            throw new ClassCastException("Value is " + ReadableType.of(value) + ", not Number");
        }
        return (Double) value;
    }

    @Override
    public double asDouble() {
        return number();
    }

    @Override
    public int asInt() {
        return (int) number();
    }
}
