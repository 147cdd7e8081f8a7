// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.bridge;

import java.util.Map;

/** A native module written in Java. */
public abstract class BaseJavaModule implements NativeModule {

    /** Constants the module exports to JS; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }

    /** Called when the instance holding this module is torn down; nothing to release by default. */
    public void onCatalystInstanceDestroy() {
    }
}
