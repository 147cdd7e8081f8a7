// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.bridge;

/** Receives the exceptions that native module calls throw. */
public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
