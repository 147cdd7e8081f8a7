// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.uimanager;

/** Supplies the UI implementation of an app instance; the stand-in has no views to lay out. */
public class UIImplementationProvider {
}
