/*
 * Routes the page's calls to native handlers by name. callNative is the JavaScript entry point: it
 * builds a callback through the CallbackFactory, parses the JSON argument into the handler's
 * dataType and posts handle to mHandler's thread. nativeExecute does the same for data that is
 * already parsed. Handlers are kept in a name map for dispatch and in a set, so that lifecycle,
 * activity-result and permission-result events reach each handler once even when it is registered
 * under several names.
 */
package com.pelvara.app.oa.hybrid.bridge;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.pelvara.app.oa.hybrid.CallbackFactory;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.handlers.ToolbarHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WebViewJavaScriptBridge {
    public final String TAG = getClass().getSimpleName();

    private CallbackFactory mCallbackFactory;
    private WBGWebView mWebView;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * bridge. handle runs there, not on the JavaScript thread that called callNative.
     */
    private Handler mHandler = new Handler();

    /**
     * The same handlers as mHandlerMap's values, without duplicates. A handler registered as "a"
     * and "b" makes two map entries but one set entry, so onPause reaches it once.
     */
    private Set<BaseHandler> mHandlerSet = new HashSet<>();
    private Map<String, BaseHandler> mHandlerMap = new HashMap<>();

    public WebViewJavaScriptBridge(WBGWebView wbgWebView, CallbackFactory callbackFactory) {
        mWebView = wbgWebView;
        mCallbackFactory = callbackFactory;
    }

    public WebViewJavaScriptBridge registerHandler(BaseHandler handler, String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name mustn't be null");
        }

        if (handler == null) {
            throw new IllegalArgumentException("handler mustn't be null");
        }

        // A name that is already present replaces its earlier map entry.
        mHandlerMap.put(name, handler);
        mHandlerSet.add(handler);
        return this;
    }

    /**
     * A null array registers nothing. Each name goes through the single-name checks, so an empty
     * name throws after the names before it were already registered.
     */
    public WebViewJavaScriptBridge registerHandler(BaseHandler handler, String... names) {
        if (names != null) {
            for (String name : names) {
                registerHandler(handler, name);
            }
        }

        return this;
    }

    public WebViewJavaScriptBridge registerHandler(Map<String, BaseHandler> handlerMap) {
        if (handlerMap != null) {
            for (Map.Entry<String, BaseHandler> entry : handlerMap.entrySet()) {
                registerHandler(entry.getValue(), entry.getKey());
            }
        }

        return this;
    }

    public WebViewJavaScriptBridge unregisterHandler(String name) {
        mHandlerMap.remove(name);
        // The set is rebuilt from the remaining map values, so a handler that is still registered
        // under another name keeps getting events.
        mHandlerSet = new HashSet<>(mHandlerMap.values());
        return this;
    }

    public void removeAllHandler() {
        mHandlerMap.clear();
        mHandlerSet.clear();
    }

    /**
     * the common mothed called by the js;
     *
     * @param name     the js function name
     * @param dataStr  the data with json format
     * @param cbAction a js function to be called
     */
    @JavascriptInterface
    public void callNative(final String name, String dataStr, String cbAction) {
        final BaseHandler handler = mHandlerMap.get(name);
        // The callback is made before the handler lookup, so a missing handler or bad JSON can
        // still be answered. A null callback drops the call with no answer at all.
        final JSCallback callback = mCallbackFactory.createCallback(mWebView, name, dataStr, cbAction);
        if (callback == null) {
            return;
        }

        if (handler == null) {
            callback.respond(NativeResponse.error("sorry, no handler registered for " + name));
            return;
        }

        Object data;
        try {
            // Parsing runs on the calling thread before the post, and the exception's message
            // becomes the error text sent to the page.
            data = HybridUtils.parseResponse(dataStr, handler.dataType);
        } catch (Exception e) {
            e.printStackTrace();
            callback.respond(NativeResponse.error(e.getMessage()));
            return;
        }

        final Object parsed = data;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(mWebView, parsed, callback, name);
            }
        });
    }

    /**
     * runs the registered handler with data that is already parsed;
     *
     * @param name     the js function name
     * @param cbAction a js function to be called
     */
    public void nativeExecute(final String name, final Object data, String cbAction) {
        // Nothing is parsed or type-checked here. data must already be of the handler's type
        // argument, or the cast inside handle fails when the posted task runs.
        final BaseHandler handler = mHandlerMap.get(name);
        final JSCallback callback = mCallbackFactory.createCallback(mWebView, name, data, cbAction);
        if (callback == null) {
            return;
        }

        if (handler == null) {
            callback.respond(NativeResponse.error("sorry, no handler registered for " + name));
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(mWebView, data, callback, name);
            }
        });
    }

    public void onStart() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onStart();
        }
    }

    public void onResume() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onResume();
        }
    }

    public void onPause() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onPause();
        }
    }

    public void onStop() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onStop();
        }
    }

    public void onDestroy() {
        for (BaseHandler handler : mHandlerSet) {
            handler.onDestroy();
        }
    }

    public boolean onBackPressed(boolean hardBack) {
        // The back key goes to the handler registered under "setNavigationBar", which must be a
        // ToolbarHandler; with none registered this returns false.
        ToolbarHandler handler = (ToolbarHandler) mHandlerMap.get("setNavigationBar");
        if (handler == null) {
            return false;
        }

        if (hardBack) {
            return handler.onHardBackPressed();
        } else {
            return handler.onToolbarBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseHandler handler : mHandlerSet) {
            // Only handlers with a pending callback get the result, and each of them gets it, so
            // every handler must check requestCode itself.
            if (handler.hasUnhandledCallback()) {
                handler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Forwards permission results to the handlers that still wait for a result.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (BaseHandler handler : mHandlerSet) {
            if (handler.hasUnhandledCallback()) {
                handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
