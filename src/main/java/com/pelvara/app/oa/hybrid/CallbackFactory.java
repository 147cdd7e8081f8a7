package com.pelvara.app.oa.hybrid;

import com.pelvara.app.oa.hybrid.bridge.JSCallback;

/**
 * callback工厂
 */
public interface CallbackFactory {

    /**
     * 创建一个JsCallback
     */
    JSCallback createCallback(WBGWebView webView, String callbackId, Object webViewClientBridge, String methodPath);

}
