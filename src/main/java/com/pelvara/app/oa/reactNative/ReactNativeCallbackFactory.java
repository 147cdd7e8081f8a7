/*
 * Makes JSCallback objects that answer a bridge call through the React Native callback registered
 * under that call's callbackId in ReactNativeCallbackCenter. Of the four arguments, only
 * callbackId reaches the returned callback.
 */
package com.pelvara.app.oa.reactNative;

import com.facebook.react.bridge.Callback;
import com.pelvara.app.oa.hybrid.CallbackFactory;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.app.oa.reactNative.utils.Params;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * React Native Callback 生成工厂
 */
public class ReactNativeCallbackFactory implements CallbackFactory {

    private final static String TAG = ReactNativeCallbackFactory.class.getSimpleName();

    @Override
    public JSCallback createCallback(WBGWebView wbgWebView, String method, Object params, final String callbackId) {

        return new JSCallback() {

            @Override
            public void respond(NativeResponse nativeResponse) {

                // When no callback is registered under the id, the response is logged as an error
                // and dropped.
                if (!isCallbackRegistered()) {
                    PelvaraLog.error(TAG, "callback is not register");
                    return;
                }

                // take removes the callback, so a second respond with the same id goes to the
                // not-registered branch above.
                Callback c = ReactNativeCallbackCenter.getInstance().take(callbackId);

                if (c != null) {

                    // Success calls the callback error-first as (null, data); failure passes only
                    // the converted error. Both payloads go through Params.toWritable.
                    if (nativeResponse.isSuccess()) {
                        c.invoke(null, Params.toWritable(nativeResponse.getData()));
                    } else {
                        c.invoke(Params.toWritable(nativeResponse.getError()));
                    }
                }
            }

            public boolean isCallbackRegistered() {
                return ReactNativeCallbackCenter.getInstance().isRegistered(callbackId);
            }
        };
    }
}
