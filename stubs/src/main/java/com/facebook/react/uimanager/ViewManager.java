// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.uimanager;

/** Makes and updates the native views of one JS component type. */
public abstract class ViewManager {

    public abstract String getName();
}
