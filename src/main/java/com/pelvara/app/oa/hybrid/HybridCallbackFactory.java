/*
 * Builds JSCallback objects that send a native response back to the page as a qy.bridgeCallJS
 * call. The call carries the callback id and the escaped JSON of the response. It is posted to the
 * web view on the thread that created this factory's Handler. Of the arguments, only the web view
 * and the last one, used as the callback id, are read.
 */
package com.pelvara.app.oa.hybrid;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.log.PelvaraLog;

/**
 * callback处理工厂
 */
public class HybridCallbackFactory implements CallbackFactory {

    private static final String TAG = HybridCallbackFactory.class.getSimpleName();

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this factory. respond may run on any thread, because evaluation is always posted
     * here.
     */
    private Handler handler = new Handler();

    @Override
    public JSCallback createCallback(final WBGWebView webView, final String script, Object bridge, final String callbackId) {

        return new JSCallback() {
            @Override
            public void respond(final NativeResponse response) {
                // A null or empty callback id drops the response after logging.
                if (!isCallbackIdValid()) {
                    PelvaraLog.error(TAG, "callback id is illegal");
                    return;
                }
                final String js = String.format("javascript:qy.bridgeCallJS('%s', '%s');", callbackId, escapeJs(response.toJson()));
                PelvaraLog.error(TAG, "sending js msg: " + js);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HybridUtils.evaluateScript(webView.getWebView(), js, null);
                    }
                });
            }

            public boolean isCallbackIdValid() {
                return !TextUtils.isEmpty(callbackId);
            }
        };
    }

    /**
     * Backslashes are doubled first, so the backslashes added later for quotes and control
     * characters are not escaped again. For example, it's becomes it\'s inside the single-quoted
     * JS argument.
     */
    private String escapeJs(String content) {
        String ret = content
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\f", "\\f");
        return ret;
    }

}
