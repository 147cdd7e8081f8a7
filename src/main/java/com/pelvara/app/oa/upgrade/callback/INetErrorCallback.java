/*
 * Callback that reports a network failure as a function name plus an error message.
 */
package com.pelvara.app.oa.upgrade.callback;

public interface INetErrorCallback {
    void onNetError(String functionName, String errorMsg);
}
