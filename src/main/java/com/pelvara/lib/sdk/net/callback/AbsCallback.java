/*
 * Empty marker type; BaseCallBack implements it, and request methods accept it as callback.
 */
package com.pelvara.lib.sdk.net.callback;

public interface AbsCallback {
}
