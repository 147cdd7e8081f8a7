// Stand-in for React Native (com.facebook.react), whose JS engine and native libraries cannot run under the JVM:
// a plain Java bridge side with the members the app calls, so that modules, callbacks and bundle bookkeeping run.
package com.facebook.react.devsupport;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/** Tells when R was pressed twice within 200 ms outside a text field: the developer's "reload" gesture. */
public class DoubleTapReloadRecognizer {

    private static final long DOUBLE_TAP_DELAY = 200;

    private boolean doRefresh = false;

    public boolean didDoubleTapR(int keyCode, View view) {
        if (keyCode == KeyEvent.KEYCODE_R && !(view instanceof EditText)) {
            if (doRefresh) {
                doRefresh = false;
                return true;
            }
            doRefresh = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRefresh = false;
                }
            }, DOUBLE_TAP_DELAY);
        }
        return false;
    }
}
