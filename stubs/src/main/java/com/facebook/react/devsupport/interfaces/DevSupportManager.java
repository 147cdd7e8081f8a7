// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.devsupport.interfaces;

/** The developer tools of an app instance started with developer support. */
public interface DevSupportManager {
    /** Loads the JS bundle again, with a new app context. */
    void handleReloadJS();

    /** Shows the developer menu. */
    void showDevOptionsDialog();
}
